package com.lanbetor.music.showcase;

import android.app.Activity;

/**
 * Builds a help overlay (PendingArtwork). Without a target the overlay points at nothing on
 * screen.
 */
public final class ShowcaseBuilder {

	private final Activity activity;
	private PointProvider target = PointProvider.OFFSCREEN;
	private String title;
	private String content;
	private boolean noSkip;
	private int overlayColor = 0xCC000000;
	private int textColor = 0xFFFFFFFF;

	public ShowcaseBuilder(Activity activity) {
		this.activity = activity;
	}

	public ShowcaseBuilder setTarget(PointProvider target) {
		this.target = target;
		return this;
	}

	public ShowcaseBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ShowcaseBuilder setContentText(String content) {
		this.content = content;
		return this;
	}

	/**
	 * The standard look: a dark translucent overlay with white text.
	 */
	public ShowcaseBuilder setDefaults() {
		overlayColor = 0xCC000000;
		textColor = 0xFFFFFFFF;
		return this;
	}

	/**
	 * Leaves out the skip button, so the help can only be followed step by step.
	 */
	public ShowcaseBuilder setNoSkip() {
		noSkip = true;
		return this;
	}

	public PendingArtwork build() {
		return new PendingArtwork(activity, target, title, content, noSkip, overlayColor, textColor);
	}
}
