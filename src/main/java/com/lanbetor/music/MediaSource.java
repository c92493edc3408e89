package com.lanbetor.music;

/**
 * Sources take string commands, singly or as a pair, and also act as a TaskListener.
 */
public abstract interface MediaSource extends TaskListener
{
	public abstract void loadSource(String cmd);
	public abstract void loadSourcePair(String action,
			String composer);
	public abstract void onFavoritesChanged();
}
