/*
 * Callback that receives a newly chosen position as an int.
 */
package com.lanbetor.music.dialogs;

public interface OnPositionSelectedListener {

    public void onPositionSelected(int newPosition);
}
