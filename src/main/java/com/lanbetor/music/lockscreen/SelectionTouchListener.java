/*
 * Keeps at most one of the title, album and artist views selected. Touching one flips its own
 * selected state and clears the other two.
 */
package com.lanbetor.music.lockscreen;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Toggles the selected state of the touched track info view and clears the others.
 */
final class SelectionTouchListener implements View.OnTouchListener {
	final LockScreenActivity activity;
	
	SelectionTouchListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public final boolean onTouch(View view, MotionEvent event) {   
   	 // A second touch on an already selected view deselects it, leaving none selected.
   	 if(view == activity.titleView) {
   		  activity.titleView.setSelected(!activity.titleView.isSelected());
   		  activity.albumView.setSelected(false);
   		  activity.artistView.setSelected(false);
   	 } else if (view == activity.albumView) {
   		  activity.titleView.setSelected(false);
        activity.albumView.setSelected(!activity.albumView.isSelected());
        activity.artistView.setSelected(false);
   	 } else if(view == activity.artistView) {
   		  activity.titleView.setSelected(false);
        activity.albumView.setSelected(false);
   		  activity.artistView.setSelected(!activity.artistView.isSelected());
   	 } else {
   		 return false;
   	 }

    	// Returns false in every case, so the touch still reaches the view's other handlers.
    	return false;
    }

}
