/*
 * Relays an accepted result to a MusicBrowserActivity as a bindToService call and ignores the
 * value itself; the target can be swapped or cleared, and while it is null nothing happens.
 */
package com.lanbetor.music;

final class ActivityCallback implements ResultCallback
{
	public final void setActivity(final MusicBrowserActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void accept(final Object obj)
	{
		if (activity != null)
			activity.bindToService();
	}
	
	/**
	 * Constructor
	 */
	public ActivityCallback(final MusicBrowserActivity activity)
	{
		this.activity = activity;
	}
	
	
	/** target activity. */
	private MusicBrowserActivity activity;
}
