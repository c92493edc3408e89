/*
 * Runnable that starts the player's help tour with a first showcase aimed at the album art view,
 * or at the view pager when there is no art view. The showcase has no skip option. Its next
 * button's listener carries the tour on.
 */
package com.lanbetor.music;

import com.lanbetor.music.showcase.PendingArtwork;
import com.lanbetor.music.showcase.ShowcaseBuilder;
import com.lanbetor.music.showcase.ViewCenterPointProvider;

final class HelpTourStarter implements Runnable {
    final MediaPlaybackActivity activity;

    HelpTourStarter(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewCenterPointProvider provider;
        if (activity.albumArtView != null) {
            provider = new ViewCenterPointProvider(activity.albumArtView);
        } else {
            provider = new ViewCenterPointProvider(activity.viewPager);
        }

        PendingArtwork showcase = new ShowcaseBuilder(activity)
                .setTarget(provider)
                .setTitle(activity.getString(R.string.help_player_title))
                .setContentText(activity.getString(R.string.help_player_content))
                .setNoSkip()
                .build();

        showcase.setButtonText(activity.getString(R.string.help_next));
        showcase.hideSkipButton();
        showcase.setOverlayColor(MediaPlaybackActivity.HELP_OVERLAY_COLOR);
        showcase.setTextColor(activity.defaultTextColor);
        // The listener receives this starter so it can reach the activity and hide this showcase.
        showcase.setOnNextListener(new HelpNextClickListener(this, showcase));
        showcase.show();
    }
}
