package com.weltania.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.weltania.android.core.ActivityTracker;

/**
 * The control center that a tap on the floating icon opens; the icon hides while it shows and
 * comes back when it closes.
 */
public class ControlCenterPanel extends Dialog {

    public ControlCenterPanel() {
        super(ActivityTracker.getCurrentActivity());
        setContentView(new ControlCenterView(getContext()));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BRUIFloating.getInstance().setShown(true);
            }
        });
    }

    @Override
    public void show() {
        BRUIFloating.getInstance().setShown(false);
        super.show();
    }
}
