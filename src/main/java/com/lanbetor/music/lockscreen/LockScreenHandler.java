/*
 * Applies worker-thread results to the lock screen on the handler's thread, switching on the
 * message code: clock ticks, a fetched rating, a service start failure dialog, album artwork and
 * background artwork. Artwork is swapped in directly the first time and cross-faded over 175 ms
 * afterwards. A cross-fade keeps drawing the outgoing bitmap, so that bitmap must stay alive. The
 * activity's bitmap fields hold this ownership: each slot recycles its previous bitmap only when a
 * new one displaces it.
 */
package com.lanbetor.music.lockscreen;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.ArtResult;

/**
 * Lock Screen message handler.  Used to manage UI updates from worker threads.
 */
final class LockScreenHandler extends Handler  {
	final LockScreenActivity activity;
	
	LockScreenHandler(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		final Resources resources = activity.getResources();
		switch(msg.what) {
			case 3:
			     activity.updateClock();
			     break;
			case 2: // rating fetched
				// RatingFetchRunnable puts the rating here as an Integer.
				final int rating = (Integer)msg.obj;
				activity.ratingBar.setRating(rating);
				break;
			case 1: // service start error
				// The dialog cannot be cancelled, so its single button, which dismisses the lock
				// screen, is the only way out.
				new AlertDialog.Builder(
						activity).setTitle(
								R.string.service_start_error_title).
								setMessage(R.string.service_start_error_msg).
								setPositiveButton(
										R.string.service_start_error_button,
										new RetryClickListener(this)).
										setCancelable(false).show();
			break;
			case 521452: // artwork result
				final ArtResult result = (ArtResult) msg.obj;
				Bitmap bitmap = result.bitmap;
				if (bitmap != null) {
					// With no cached art yet, the bitmap is shown directly, with no transition,
					// and kept as cachedBitmap.
					if (activity.cachedBitmap == null) {
							activity.cachedBitmap = bitmap;
							activity.artView.setImageBitmap(bitmap);
							activity.artView.getDrawable().setDither(true);
					} else {
						// While artistArtWorker is set, the new bitmap replaces the old one
						// outright and the old one is recycled at once.
						if (activity.artistArtWorker != null) {
							activity.artView.setImageBitmap(bitmap);
							activity.artView.getDrawable().setDither(true);
							if (activity.cachedBitmap != null) {
								activity.cachedBitmap.recycle();
							}
							activity.cachedBitmap = bitmap;
						} else {
							int newWidth = bitmap.getWidth();
							int newHeight = bitmap.getHeight();
							// The old art is scaled to the new art's size so both transition
							// layers match. If scaling returns null, the unscaled bitmap is used.
							Bitmap tintBitmap =
									MusicUtils.scaleBitmap(activity.cachedBitmap,
									newWidth, newHeight);
							if(tintBitmap == null) tintBitmap = activity.cachedBitmap;
							if (tintBitmap != activity.cachedBitmap) {
								activity.cachedBitmap.recycle();
								activity.cachedBitmap = tintBitmap;
							}
							TransitionDrawable transDrawable = new TransitionDrawable(
									new Drawable[]{
											new BitmapDrawable(resources,
													tintBitmap),
													new BitmapDrawable(resources,
															bitmap)});
							transDrawable.setCallback(activity.artView);
							transDrawable.setCrossFadeEnabled(true);
							transDrawable.setDither(true);
							activity.artView.setImageDrawable(transDrawable);
							transDrawable.startTransition(175);
							if (activity.fallbackBitmap != null) {
								activity.fallbackBitmap.recycle();
							}
							// The first layer stays drawn during the fade, so it is parked in
							// fallbackBitmap and recycled only on the next transition.
							activity.fallbackBitmap = activity.cachedBitmap;
							activity.cachedBitmap = bitmap;
						}
					}
				}
				break;
			case 456788: // background artwork
					// Skipped entirely while retainResources is set, leaving the message's bitmap
					// untouched.
					if(!activity.retainResources) {
					bitmap = (Bitmap) msg.obj;
					Bitmap tintBitmap = null;
					if (bitmap != null) {
						tintBitmap = MusicUtils.createBackground(activity.backgroundView,
								bitmap, activity.blurBackground);
					} else {
						if (activity.wallpaper != null) {
							tintBitmap = MusicUtils.createBackground(activity.backgroundView,
									activity.wallpaper,
									activity.blurBackground);
						}
					}
					if (tintBitmap != null) {
						if (activity.retainedBitmap != null) {
							activity.retainedBitmap.recycle();
						}
						// Keeps the source bitmap and recycles the previously kept source. The
						// field becomes null when the wallpaper was used.
						activity.retainedBitmap = bitmap;
						if (activity.previousBitmap == null) {
							activity.previousBitmap = tintBitmap;
							activity.backgroundView.setBackgroundDrawable(
									new BitmapDrawable(resources,
											tintBitmap));
						} else {
							TransitionDrawable transDrawable =
									new TransitionDrawable(
											new Drawable[]{
													new BitmapDrawable(resources,
															activity.previousBitmap),
															new BitmapDrawable(
																	resources,
																	tintBitmap)});
							transDrawable.setCallback(
									activity.backgroundView);
							transDrawable.setCrossFadeEnabled(true);
							transDrawable.setDither(true);
							activity.backgroundView.setBackgroundDrawable(
									transDrawable);
							transDrawable.startTransition(175);
							if (activity.scaledBitmap != null) {
								activity.scaledBitmap.recycle();
							}
							// The outgoing background is still drawn by the transition, so it
							// moves to scaledBitmap and is recycled on the following change.
							activity.scaledBitmap =
									activity.previousBitmap;
							activity.previousBitmap =
									tintBitmap;
						}
					} else {
						if(bitmap != null) {
							// No background could be built, so the unused source bitmap is
							// recycled here.
							bitmap.recycle();
						}
					}
					
					}
					break;
			default:
				break;
			}
		}

	}
