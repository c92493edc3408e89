package com.lanbetor.music;

/**
 * Task callback: onCommand passes a command with its listener; onFinished ends it.
 */
public interface TaskListener {
	void onCommand(PlaybackListener activity, String command);
	void onFinished();
}
