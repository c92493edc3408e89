/*
 * Pairs a context with a command word, carried as a handler message payload.
 */
package com.lanbetor.music;

import android.content.Context;

final class MediaButtonCommand {
	public Context context;
	public String command;

	public MediaButtonCommand(Context context, String command) {
		super();
		this.context = context;
		this.command = command;
	}
}
