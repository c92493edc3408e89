package com.lanbetor.music.showcase;

/**
 * Which action bar an activity has: ActionBarSherlock's, the support package's or the platform's.
 */
final class ActionBarType {
    static final Integer SHERLOCK = 0;
    static final Integer PACKAGE = 1;
    static final Integer FRAMEWORK = 2;

    private ActionBarType() {
    }
}
