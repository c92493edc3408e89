package com.lanbetor.music.video;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Removes the progress bar from layout when a is called; b, c and d do nothing.
 */
final class ProgressHideListener implements com.d.a.b {
	
	final VideoListFragment fragment;
	final ProgressBar progressBar;
	
	ProgressHideListener(VideoListFragment fragment, ProgressBar progressBar){
		this.fragment = fragment;
		this.progressBar = progressBar;
	}

	@Override
	public final void a(com.d.a.a animation) {
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public final void b(com.d.a.a animation) {}
	@Override
	public final void c(com.d.a.a animation) {}
	@Override
	public final void d(com.d.a.a animation) {}
}
