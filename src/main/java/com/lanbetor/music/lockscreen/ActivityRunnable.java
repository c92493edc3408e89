package com.lanbetor.music.lockscreen;

/**
 * Runnable that triggers the activity's artwork worker.
 */
final class ActivityRunnable  implements Runnable {
	final LockScreenActivity activity;
	
	ActivityRunnable(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final void run() {
   	 // Throws NullPointerException if artistArtWorker is null.
   	 activity.artistArtWorker.start();
    }

}
