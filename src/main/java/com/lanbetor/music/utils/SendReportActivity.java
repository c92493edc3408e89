/*
 * Lets the user write feedback and send it by email, optionally with a log report. Pressing OK
 * with the log box checked shows a progress dialog and starts LogReportTask, whose path reaches
 * sendEmail through ReportResultCallback. Otherwise sendEmail runs at once with null. The
 * fullscreen choice comes from the launching intent and is kept across recreation through saved
 * state.
 */
package com.lanbetor.music.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.R;

import java.io.File;
import java.util.ArrayList;

public class SendReportActivity extends SherlockActivity {

    private CheckBox includeLogs;
    private EditText feedbackText;
    private LogReportTask reportTask;
    private boolean fullscreen;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority, so a recreated activity keeps the fullscreen choice made at
        // first launch.
        if(savedInstanceState != null) {
            this.fullscreen = savedInstanceState.getBoolean("fullscreen", false);
        } else {
            this.fullscreen = this.getIntent().getBooleanExtra("fullscreen", false);
        }

        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust music playback volume while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if(this.fullscreen) {
            // Window flags are set before setContentView so they apply to the first layout.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.setContentView(R.layout.send_report);
        this.setTitle(this.getString(R.string.send_report_title));
        this.feedbackText = (EditText)this.findViewById(R.id.sendreport_feedback);
        this.includeLogs = (CheckBox)this.findViewById(R.id.sendreport_includelogs);
    }

    @Override
    public void onDestroy() {
        // Dismissing keeps the dialog from outliving its window. cancel(true) keeps the task from
        // calling sendEmail on this destroyed activity; the task shows a failure toast instead.
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if(this.reportTask != null) {
            this.reportTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("fullscreen", this.fullscreen);
        super.onSaveInstanceState(outState);
    }

    final void sendEmail(String logReport) {
        // Dismissing first also covers the direct path, where no dialog exists and this does
        // nothing.
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        Uri reportUri;
        Intent intent;
        // A report path gives a SEND_MULTIPLE intent with the report as its first stream, plus the
        // system ANR trace file when this app can read it. Null gives a plain SEND with text only.
        if(logReport != null) {
            intent = new Intent("android.intent.action.SEND_MULTIPLE");
            ArrayList uris = new ArrayList<Uri>();
            reportUri = Uri.fromFile(new File(logReport));
            uris.add(reportUri);
            File anrReport = new File("/data/anr/traces.txt");
            if(anrReport.canRead()) {
                uris.add(Uri.fromFile(anrReport));
            }

            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        } else {
            intent = new Intent("android.intent.action.SEND");
        }

        // The typed feedback becomes the message body in both cases.
        intent.putExtra("android.intent.extra.TEXT", this.feedbackText.getText().toString());
        // The message/rfc822 type steers the chooser towards email apps.
        intent.setType("message/rfc822");
        String[] recipients = new String[]{"feedback@mail.example"};
        intent.putExtra("android.intent.extra.EMAIL", recipients);
        intent.putExtra("android.intent.extra.SUBJECT", "LanbeTor log report");
        this.startActivity(Intent.createChooser(intent, this.getString(R.string.send_report_title)));
    }

    public void sendReportCancel(View target) {
        this.finish();
    }

    public void sendReportOK(View target) {
        if(this.includeLogs.isChecked()) {
            // Indeterminate and not cancelable, so it stays up until sendEmail or onDestroy
            // dismisses it.
            this.progressDialog = ProgressDialog.show(this, "", this.getString(R.string.sendreport_generating), true, false);
            this.reportTask = new LogReportTask(this.getApplicationContext(), new ReportResultCallback(this));
            this.reportTask.execute(new Void[0]);
        } else {
            this.sendEmail(null);
        }
    }
}
