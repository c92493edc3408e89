package com.lanbetor.music;

/**
 * Called at most once per wait, from onServiceConnected, while PlaybackEngine's lock is held.
 */
interface ConnectionCallback
{
	void onReady();
}
