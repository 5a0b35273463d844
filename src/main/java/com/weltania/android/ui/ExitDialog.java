/*
 * A non-cancelable two-button alert on the current activity that turns the player's choice into a
 * success or cancel state sent to the platform held by AppContextHolder.
 */
package com.weltania.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.ActivityTracker;
import com.weltania.android.core.AppContextHolder;

/**
 * Asks whether to exit the game; reports success or cancel to the platform in use.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog() {
        super(ActivityTracker.getCurrentActivity());
        setMessage("确定退出游戏吗？");
        // With back and outside taps disabled, the dialog closes only through a button, so a
        // choice is always reported.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "退出", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContextHolder.getPlatform().onExit(WeltaNiaState.ofSuccess(""));
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContextHolder.getPlatform().onExit(WeltaNiaState.ofCancel(""));
            }
        });
    }
}
