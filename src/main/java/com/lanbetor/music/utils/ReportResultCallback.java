/*
 * Forwards a finished log report to the activity: the result is cast to the report path, which may
 * be null, and handed to sendEmail.
 */
package com.lanbetor.music.utils;

import com.lanbetor.music.ResultCallback;

final class ReportResultCallback implements ResultCallback {

    final SendReportActivity activity;

    ReportResultCallback(SendReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        String reportPath = (String)result;
        this.activity.sendEmail(reportPath);
    }
}
