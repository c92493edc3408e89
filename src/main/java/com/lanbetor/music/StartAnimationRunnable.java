/*
 * Starts the listener's animation drawable when run, after being posted on a release.
 */
package com.lanbetor.music;

final class StartAnimationRunnable implements Runnable {

	final PlayAnimationTouchListener owner;

	StartAnimationRunnable(PlayAnimationTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.drawable.start();
	}
}
