/*
 * Interface with one no-argument method, perform, for implementers to run on request.
 */
package com.lanbetor.music.dialogs;

public interface RefreshCallback {
	public void perform();
}
