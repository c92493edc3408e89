/*
 * Every redraw of the player widgets goes through performUpdate. The system's onUpdate, the
 * service after a change, and the options screen for one new widget all call it. performUpdate
 * reads the current track and art from the service once, then builds a fresh set of views for each
 * widget id and pushes it to the AppWidgetManager. Removing a widget deletes the options saved
 * under its id.
 */
package com.lanbetor.music;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.rows.PlayerWidgetViews;
import com.lanbetor.music.settings.PlayerSettings;

/**
 * The home-screen player widget, built by PlayerWidgetViews with each widget's own options: the
 * track, artist and art of MediaPlaybackService, its controls and the rating stars. The service
 * redraws the widgets on each change; while it is not running they show the app name, and a tap
 * opens the browser instead of the player.
 */
public class MediaAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service may not be running, so instance can be null here; performUpdate then draws
        // the idle state.
        performUpdate(context, MediaPlaybackService.instance, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each deleted id's skin options are removed, and the single commit at the end writes all
        // of them at once.
        PlayerSettings settings = PlayerSettings.create(context);
        for (int appWidgetId : appWidgetIds) {
            settings.removeSkinPrefs(appWidgetId);
        }
        settings.commit();
    }

    /**
     * Redraws every widget of this provider from the service.
     */
    static void update(MediaPlaybackService service) {
        // Collects the ids of all placed widgets of this provider; with none placed, nothing is
        // built and no art is loaded.
        int[] appWidgetIds = AppWidgetManager.getInstance(service).getAppWidgetIds(
                new ComponentName(service, MediaAppWidgetProvider.class));
        if (appWidgetIds.length > 0) {
            performUpdate(service, service, appWidgetIds);
        }
    }

    /**
     * Redraws one widget, after its options were chosen.
     */
    public static void update(Context context, int appWidgetId) {
        performUpdate(context, MediaPlaybackService.instance, new int[] { appWidgetId });
    }

    private static void performUpdate(Context context, MediaPlaybackService service, int[] appWidgetIds) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        PlayerSettings settings = PlayerSettings.create(context);
        // title stands for the whole track state: it is null when there is no service or no track,
        // and every later branch keys on it.
        String title = service != null ? service.getDisplayTitle() : null;
        Bitmap art = null;
        if (title != null) {
            int size = context.getResources().getDimensionPixelSize(R.dimen.appwidget_art_size);
            // The art is loaded once per pass, at the widget art size in pixels, and shared by
            // every widget id rather than loaded for each one.
            art = AlbumArtHelper.getAlbumArt(context, service.getFilePath(), service.getAlbumId(), size, size);
        }
        for (int appWidgetId : appWidgetIds) {
            PlayerWidgetViews views = new PlayerWidgetViews(context, R.layout.appwidget, settings, appWidgetId);
            // Idle state: app name, no subtitle, placeholder art, and mode 0 icons for shuffle and
            // repeat; the rating stars are not set in this branch.
            if (title == null) {
                views.setTitleText(context.getText(R.string.app_name));
                views.hideSubtitle();
                views.setAlbumArtPlaceholder();
                views.setShuffleIcon(0);
                views.setRepeatIcon(0);
            } else {
                views.setTitleText(title);
                String artist = service.getArtistName();
                // MediaStore fills a missing artist tag with UNKNOWN_STRING, so that value and
                // null both show the localized unknown-artist text.
                if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist)) {
                    views.setSubtitle(context.getText(R.string.unknown_artist_name));
                } else {
                    views.setSubtitle(artist);
                }
                if (art != null) {
                    views.setAlbumArt(art);
                } else {
                    views.setAlbumArtPlaceholder();
                }
                views.setShuffleIcon(service.getShuffleMode());
                views.setRepeatIcon(service.getRepeatMode());
                views.setRatingStars(service.getRating());
            }
            // Play or pause comes from the service's static flag, so this icon is drawn even when
            // there is no service instance.
            views.updatePlayPauseIcon(MediaPlaybackService.isPlaying());
            views.setPreviousIcon();
            views.setNextIcon();
            views.bindTransportClicks();
            views.bindShuffleRepeatClicks();
            views.bindRatingClicks();
            // Art and title taps get their player actions only when there is a track and that
            // widget's own option is on; otherwise false is passed.
            views.setPrimaryClickAction(title != null && settings.isTapArt(appWidgetId));
            views.setSecondaryClickAction(title != null && settings.isTapTitle(appWidgetId));
            // Options are read per id, so each widget gets its own views object before it is
            // pushed.
            manager.updateAppWidget(appWidgetId, views.getRemoteViews());
        }
    }
}
