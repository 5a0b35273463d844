/*
 * Helpers for channel adapters that wrap each outcome in a WeltaNiaState and call the platform's
 * result method through super, so a subclass's override of onInit, onLogin and the others is
 * skipped. Success and cancel messages are empty; only init and login failures carry the given
 * text.
 */
package com.weltania.android.platform;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;

/**
 * Base of the channel adapters: each result method reports through WeltaNiaPlatform's own result
 * method, never through the subclass's override that starts the flow.
 */
public class WeltaNiaChannel extends WeltaNiaPlatform {

    protected void onInitSuccess() {
        super.onInit(WeltaNiaState.ofSuccess(""));
    }

    protected void onInitFailure(String msg) {
        super.onInit(WeltaNiaState.ofFailure(msg));
    }

    protected void onLoginSuccess(String userId) {
        super.onLogin(WeltaNiaState.ofSuccess(""), new WeltaNiaUser(userId));
    }

    protected void onLoginFailure(String msg) {
        // A failed login reports a null user.
        super.onLogin(WeltaNiaState.ofFailure(msg), null);
    }

    protected void onUpRoleSuccess(WeltaNiaRole role) {
        super.onUpRole(WeltaNiaState.ofSuccess(""), role);
    }

    protected void onPaymentSuccess(WeltaNiaPay pay) {
        super.onPayment(WeltaNiaState.ofSuccess(""), pay);
    }

    protected void onPaymentFailure(WeltaNiaPay pay) {
        // Unlike init and login failures, no message is passed; the pay object goes with the
        // failure just as with success.
        super.onPayment(WeltaNiaState.ofFailure(""), pay);
    }

    protected void onLogoutSuccess() {
        super.onLogout(WeltaNiaState.ofSuccess(""));
    }

    protected void onExitCancel() {
        super.onExit(WeltaNiaState.ofCancel(""));
    }

    protected void onExitSuccess() {
        super.onExit(WeltaNiaState.ofSuccess(""));
    }
}
