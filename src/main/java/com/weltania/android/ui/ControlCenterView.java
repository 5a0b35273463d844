/*
 * A padded, centered black-on-white text view whose attach and detach hooks keep the static
 * instance pointing at the view that is currently in a window.
 */
package com.weltania.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.weltania.android.utils.BRUtils;

/**
 * The control center's content; instance is the one on screen, null while none is.
 */
public class ControlCenterView extends TextView {

    public static ControlCenterView instance;

    public ControlCenterView(Context context) {
        super(context);
        int padding = BRUtils.dpToPx(24);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
        setText("个人中心");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        instance = this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The identity check stops this view's detach from clearing a second view that attached
        // before this one detached.
        if (instance == this) {
            instance = null;
        }
    }

    public boolean isShowing() {
        // Both must hold: attached to a window, and visible together with all its ancestors.
        return isAttachedToWindow() && isShown();
    }
}
