/*
 * Handler that sets its LockScreenService's lock-screen-shown state: message code 0 marks it
 * shown, 1 marks it hidden, and any other code is ignored.
 */
package com.lanbetor.music.lockscreen;

import android.os.Handler;
import android.os.Message;

final class LockScreenHandler2 extends Handler {
    final LockScreenService service;

    /**
     * The no-argument super() binds this handler to the constructing thread's Looper, so messages
     * are handled on that thread.
     */
    LockScreenHandler2(LockScreenService service) {
        super();
        this.service = service;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0x0: {
                LockScreenService.setLockScreenShown(this.service, true);
                break;
            }
            case 0x1: {
                LockScreenService.setLockScreenShown(this.service, false);
                break;
            }
        }
    }
}
