/*
 * Builds its view from the preference's layout resource in onCreateView, then on each bind fills
 * it with the current track's title, artist and album and wires its controls to the playback
 * service. While MusicUtils.service is null, binding does only the base Preference work.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.os.RemoteException;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.rows.WidgetSkinHelper;

/**
 * Shows the widget layout given as the preference's layout, filled from the playback service.
 * Its controls work; after each one the preview is bound again through notifyChanged.
 */
public class WidgetPreviewPreference extends Preference {
	private WidgetSkinHelper preview;

	public WidgetPreviewPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WidgetPreviewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		preview = new WidgetSkinHelper(getContext(), getLayoutResource(), null, 0, false, false,
				true, false, false);
		return preview.getRootView();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Read once into a local, so the null check and every call below use the same service
		// reference.
		IPlaybackService service = MusicUtils.service;
		if (service != null) {
			// A RemoteException from any of the three reads skips the remaining setters, but the
			// controls below are still bound.
			try {
				preview.setTitle(service.getTrackName());
				preview.setArtist(service.getArtistName());
				preview.setAlbum(service.getAlbumName());
			} catch (RemoteException e) {
			}
			// One callback is shared by play/pause, shuffle and repeat, while previous and next
			// are bound without one.
			ResultCallback callback = new WidgetPreviewChangeListener(this);
			preview.bindPrevious(service);
			preview.bindPlayPause(service, callback);
			preview.bindNext(service);
			preview.bindShuffle(service, callback);
			preview.bindRepeat(service, callback);
		}
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}
}
