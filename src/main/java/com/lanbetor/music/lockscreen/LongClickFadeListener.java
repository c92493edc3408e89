package com.lanbetor.music.lockscreen;

import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Artwork long click listener that fades the artwork out or back in.
 */
final class LongClickFadeListener implements View.OnLongClickListener {
	final LockScreenActivity activity;
	final Vibrator vibrator;
	LongClickFadeListener(LockScreenActivity activity, Vibrator vibrator) {
		this.activity = activity;
		this.vibrator = vibrator;
	}
	
@Override
public final boolean onLongClick(View view) {
	// Without artwork nothing happens. artHidden true means the art is faded out, so the next
	// long click fades it back in.
	if(activity.cachedBitmap != null) {
 	   if(vibrator != null) vibrator.vibrate(40);
 	   float fromAlpha = activity.artHidden ? 0 : 1;
 	   float toAlpha = activity.artHidden ? 1 : 0;
 	   AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
 	   animation.setDuration(200);
 	   // setFillAfter keeps the final alpha after the 200 ms animation, because the view's own
 	   // alpha is never changed.
 	   animation.setFillAfter(true);
 	   activity.artView.startAnimation(animation);
 	   activity.artHidden = !activity.artHidden;
	}
	// Returning false leaves the long click unconsumed.
	return false;	
}

}
