// STAND-IN for the aggregator's account service: a plain sign-in dialog; see the class comment and README.
package com.weltania.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.ActivityTracker;
import com.weltania.android.core.AppContextHolder;

/**
 * Stand-in for the aggregator's own sign-in, whose account service is not part of this project: one
 * account field, whose text becomes the user id. An empty field is refused with a toast; closing
 * reports a cancel.
 */
public class LoginDialog extends AlertDialog {

    private final EditText accountView;

    /**
     * show asks for the login form; this stand-in has no silent sign-in, so it always shows it.
     */
    public static LoginDialog create(boolean show) {
        return new LoginDialog();
    }

    private LoginDialog() {
        super(ActivityTracker.getCurrentActivity());
        accountView = new EditText(getContext());
        accountView.setHint("账号");
        accountView.setSingleLine();
        setTitle("登录");
        setView(accountView);
        setCancelable(false);
        // Set again in show, so that an empty field keeps the dialog open.
        setButton(BUTTON_POSITIVE, "登录", (OnClickListener) null);
        setButton(BUTTON_NEGATIVE, "关闭", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppContextHolder.getPlatform().onLogin(WeltaNiaState.ofCancel(""), null);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountView.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(getContext(), "请输入账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                AppContextHolder.getPlatform().onLogin(WeltaNiaState.ofSuccess(""), new WeltaNiaUser(account));
            }
        });
    }
}
