package com.lanbetor.music;

import android.content.Intent;

/**
 * A start command that came in before the sound pack was connected. ServiceInitCallback hands it
 * to processPendingCommand once setup is done.
 */
final class PendingCommand
{
    final Intent intent;

    PendingCommand(Intent intent) {
        this.intent = intent;
    }
}
