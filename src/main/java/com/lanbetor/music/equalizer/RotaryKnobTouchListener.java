/*
 * Turns touch drags on an ImageView into a strength value for an AudioEffect. The unwrapped knob
 * angle runs from 45 to 315 degrees and maps to strength 0 to 1000 and to a drawable level. Angle
 * state carries across events, so ACTION_DOWN must come before moves. Strength is pushed when it
 * changes by more than 10 or on release. Dropping below 10 disables the effect with a vibration,
 * and rising above 10 enables it again.
 */
package com.lanbetor.music.equalizer;

import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

final class RotaryKnobTouchListener implements View.OnTouchListener {
	private int angleDeg;
	private int initialValue;
	private int value;
	private double startAngle;
	private double lastAngle;
	private double currentAngle;
	private double baseAngle;
	private double unwrappedAngle;
	private boolean enabled;
	private float dx,dy,centerX,centerY;
	private android.widget.ImageView imageView;
	private android.graphics.drawable.Drawable drawable;
	private AudioEffect knobModel;
	private Vibrator vibrator; 

	public RotaryKnobTouchListener(final android.widget.ImageView imageView, final AudioEffect knobModel, final Vibrator vibrator) {
		this.knobModel = knobModel;
		this.initialValue = knobModel.getStrength();
		// Strength 0 to 1000 maps to 0 to 270 degrees, so 500 gives 135. The drawable level scales
		// angles over 360 degrees to 0 to 10000, so 135 gives 3750.
		this.angleDeg=initialValue*270/1000;  
		this.baseAngle=angleDeg +45;
		this.imageView = imageView;
		this.imageView.setPressed(false);
		drawable = imageView.getDrawable();
		drawable.setLevel(angleDeg*10000/360);
		this.enabled = knobModel.isEnabled();
		this.vibrator = vibrator;
	}
	
	@Override
	public final boolean onTouch (final View v, final MotionEvent event) {
		
		final float y = event.getX();
		final float x = event.getY();
		final int action= event.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			centerY=(v.getBottom()-v.getTop())/2.0f;
			centerX=(v.getRight()-v.getLeft())/2.0f;
			
			dx=x-centerX;
			dy=centerY-y;
			startAngle = Math.toDegrees(Math.atan2(dy,dx));
			startAngle+=360;
			startAngle=startAngle%360;
			// NaN marks that no move has been handled yet in this drag, so the first move skips
			// unwrapping.
			lastAngle=Double.NaN;
			imageView.setPressed(true);
		} else if(action == MotionEvent.ACTION_CANCEL){
			// Keeps the last drawn angle so the next drag continues from here.
			if(!Double.isNaN(lastAngle)){
				baseAngle=unwrappedAngle;
			}
			imageView.setPressed(false);
		} else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE){
			dx=x-centerX;
			dy=centerY-y;
			currentAngle = Math.toDegrees(Math.atan2(dy,dx));
			currentAngle+=360;
			currentAngle=currentAngle%360;
			if(currentAngle!=lastAngle || action == MotionEvent.ACTION_UP){
				// unwrap the angle so it does not jump across the 0/360 boundary
				if(!Double.isNaN(lastAngle)){
					while(currentAngle-lastAngle > 270){
						currentAngle-=360;
					}
					while(currentAngle-lastAngle < -270){
						currentAngle+=360;
					}	
				}
				// Adds the angle travelled since the drag start to where the knob was. For
				// example, base 135, start 90 and current 120 give 165.
				unwrappedAngle = baseAngle+currentAngle-startAngle;
				// Clamping also resets startAngle, so reversing direction moves the knob at once
				// instead of first unwinding the overshoot.
				if(unwrappedAngle > 315){
					baseAngle=315;
					startAngle=currentAngle;
					unwrappedAngle=315;
				}else if(unwrappedAngle < 45){
					baseAngle=45;
					startAngle=currentAngle;
					unwrappedAngle=45;
				}
				if(unwrappedAngle>=45 ||  unwrappedAngle<=315 || action == MotionEvent.ACTION_UP){
					angleDeg=Double.valueOf(unwrappedAngle).intValue()-45 ;				
					drawable.setLevel(angleDeg*10000/360);
					
					// Converts back to strength with integer division. An unwrapped angle of 165
					// gives 120 degrees, and 120*1000/270 = 444.
					value=angleDeg*1000/270;
					if(Math.abs(initialValue - value) > 10  || action == MotionEvent.ACTION_UP){
						knobModel.setStrength((short)value);
						initialValue=value;
						if(value < 10 && enabled){
							enabled = false;
							knobModel.setEnabled(false);
							vibrator.vibrate(20);
						}else if(value > 10 && !enabled){
							enabled=true;
							knobModel.setEnabled(true);
						}
					}
				}
				lastAngle=currentAngle;
				if(action == MotionEvent.ACTION_UP){
					// On release, the final angle becomes the base for the next drag.
					baseAngle=unwrappedAngle;
					imageView.setPressed(false);
				}
			}
		}		
		
		return true;
	}
}
