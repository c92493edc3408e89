/*
 * Drives the play/pause control. A press puts an ImageView holding the animation, reset to frame
 * 0, centered over the touched view. A release submits play or pause to the executor based on the
 * view's selected state, flips that state, and posts the animation start.
 */
package com.lanbetor.music;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class PlayAnimationTouchListener implements View.OnTouchListener {

	final BrowsingActivity activity;
	final AnimationDrawable drawable;

	PlayAnimationTouchListener(BrowsingActivity activity,
			AnimationDrawable drawable) {
		this.activity = activity;
		this.drawable = drawable;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			activity.nowPlayingLayout.removeAllViews();

			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			// Centers the image on the view. For example, left 100, right 160 and width 40 give
			// (260 - 40) / 2 = 110, so the image spans 110 to 150, centered on 130.
			p.setMargins((v.getLeft() + v.getRight() - drawable
					.getIntrinsicWidth()) / 2,
					(v.getTop() + v.getBottom() - drawable.getIntrinsicHeight()) / 2,
					0, 0);
			image.setLayoutParams(p);

			activity.nowPlayingLayout.addView(image);
			image.setImageDrawable(drawable);
			drawable.stop();
			drawable.selectDrawable(0);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// A selected view submits play and an unselected one submits pause. The flip below
			// makes the next release do the opposite.
			if (v.isSelected()) {
				activity.executor.submit(new PlayRunnable(this));
			} else {
				activity.executor.submit(new PauseRunnable(this));
			}
			v.setSelected(v.isSelected() ? false : true);

			ImageView image = (ImageView) activity.nowPlayingLayout
					.getChildAt(0);
			if (image != null) {
				// The null check covers a release with no image in the layout.
				image.post(new StartAnimationRunnable(this));
			}
		}

		// Returning false leaves the events to the view's own touch handling too.
		return false;
	}
}
