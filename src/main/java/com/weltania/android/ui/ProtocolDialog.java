/*
 * Shows the agreement on the top activity and turns the player's choice into onProtocolEnd(true)
 * or onProtocolEnd(false) on the platform held by AppContextHolder.
 */
package com.weltania.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.weltania.android.core.ActivityTracker;
import com.weltania.android.core.AppContextHolder;

/**
 * The user agreement, on the current activity; agree or refuse reports to the platform in use.
 */
public class ProtocolDialog extends AlertDialog {

    public ProtocolDialog() {
        // Built on whatever ActivityTracker has on top at construction, so an activity must have
        // been created or resumed first; with none the context is null.
        super(ActivityTracker.getCurrentActivity());
        setTitle("用户协议与隐私政策");
        setMessage("请阅读并同意《用户协议》和《隐私政策》后开始游戏。");
        setCancelable(false);
        setButton(BUTTON_POSITIVE, "同意", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContextHolder.getPlatform().onProtocolEnd(true);
            }
        });
        setButton(BUTTON_NEGATIVE, "拒绝", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContextHolder.getPlatform().onProtocolEnd(false);
            }
        });
    }
}
