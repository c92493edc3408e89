/*
 * Relays upgrade task callbacks to a MusicBrowserActivity that can be detached and reattached:
 * progress is remembered and pushed to the activity, and the final result starts artwork loading.
 * While no activity is attached, both callbacks are dropped and progress is not recorded.
 */
package com.lanbetor.music;

final class UpgradeProgressListener implements TaskCallback
{
	public final int getProgress()
	{
		return progress;
	}
	
	public final void setActivity(final MusicBrowserActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onResult(final Object obj)
	{
		if (activity != null)
			activity.loadArtwork();
	}
	
	@Override
	public final void onProgress(final Object[] values)
	{
		final Integer[] progressValues = (Integer[]) values;
		if (activity != null)
		{
			// Only the first value is used; UpgradeTask always sends one-element arrays.
			progress = progressValues[0];
			activity.setUpgradeProgress(progressValues[0]);
		}
	}
	
	public UpgradeProgressListener(final MusicBrowserActivity activity)
	{
		this.activity = activity;
		progress = 0;
	}
	
	/** target activity */
	private MusicBrowserActivity activity;
	private int progress;
}
