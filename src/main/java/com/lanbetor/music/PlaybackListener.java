/*
 * Methods an implementer supplies for navigation, track updates, commands, playlist names, a
 * filter hint and skipping progress.
 */
package com.lanbetor.music;

public interface PlaybackListener {
	boolean navigateUp();

	void onTrackUpdate(int playerState, long playerPosition, long playerDuration, long trackId, String trackName);

	void setCommand(String command);

	String[] getPlaylistNames();

	int getFilterHint();

	void skipProgress();
}
