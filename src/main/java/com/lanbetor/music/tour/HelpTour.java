package com.lanbetor.music.tour;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetor.music.showcase.PointProvider;

/**
 * One overlay that walks through the player's help steps. Each step sets a target, a title, a
 * text and a button label, then calls show(). The button hides the overlay and tells the hide
 * listener, which usually shows the next step on the same tour.
 */
public final class HelpTour {

    /**
     * Told when the user dismisses the current step.
     */
    public interface OnHideListener {
        void onHide(HelpTour tour);
    }

    private final Activity activity;
    private final FrameLayout overlay;
    private final LinearLayout panel;
    private final TextView titleView;
    private final TextView textView;
    private final Button button;
    private PointProvider target;
    private OnHideListener hideListener;

    public HelpTour(Activity activity) {
        this.activity = activity;
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        overlay.setClickable(true);
        // Touches outside the button do nothing while a step shows.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        button = new Button(activity);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        panel.addView(titleView);
        panel.addView(textView);
        panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public final void setTarget(PointProvider target) {
        this.target = target;
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setText(String text) {
        textView.setText(text);
    }

    public final void setButtonText(String text) {
        button.setText(text);
    }

    public final void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    /**
     * Shows the step over the activity. The text goes to the half of the screen away from the
     * target, so the target stays visible.
     */
    public final void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
        lp.gravity = Gravity.BOTTOM;
        if (target != null) {
            Point p = target.getCenterPoint();
            int[] origin = new int[2];
            content.getLocationInWindow(origin);
            if (p.y - origin[1] > content.getHeight() / 2) {
                lp.gravity = Gravity.TOP;
            }
        }
        panel.setLayoutParams(lp);
        if (overlay.getParent() == null) {
            content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        if (hideListener != null) {
            hideListener.onHide(this);
        }
    }
}
