/*
 * Attaches to a nineoldandroids Animator so a progress bar drops out of the layout after its
 * animation; GONE, unlike INVISIBLE, means the bar no longer reserves space.
 */
package com.lanbetor.music.video;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Removes the progress bar from layout when onAnimationEnd is called; the others do nothing.
 */
final class ProgressHideListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
	
	final VideoListFragment fragment;
	final ProgressBar progressBar;
	
	ProgressHideListener(VideoListFragment fragment, ProgressBar progressBar){
		this.fragment = fragment;
		this.progressBar = progressBar;
	}

	@Override
	public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public final void onAnimationStart(com.nineoldandroids.animation.Animator animation) {}
	@Override
	public final void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {}
	@Override
	public final void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {}
}
