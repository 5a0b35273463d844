/*
 * Callbacks can come from threads other than the test's. The copy-on-write list and the volatile
 * user let the test read them safely while they arrive. The list's toString gives the
 * "[protocol:success, …]" form that the tests compare. Only dispatchLogin touches user, and it
 * overwrites it each time, including with null.
 */
package com.weltania.android.platform;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.EventDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's dispatcher in the tests: records each event as "name:code", and the last user.
 */
class RecordingDispatcher implements EventDispatcher {

    final List<String> events = new CopyOnWriteArrayList<>();
    volatile WeltaNiaUser user;

    private void record(String name, WeltaNiaState state) {
        // The code is taken from the state as is, so the tests compare names such as success,
        // failure and cancel.
        events.add(name + ":" + state.getCode());
    }

    @Override
    public void dispatchProtocolEnd(WeltaNiaState state) {
        record("protocol", state);
    }

    @Override
    public void dispatchInit(WeltaNiaState state) {
        record("init", state);
    }

    @Override
    public void dispatchLogin(WeltaNiaState state, WeltaNiaUser user) {
        this.user = user;
        record("login", state);
    }

    @Override
    public void dispatchUpRole(WeltaNiaState state, WeltaNiaRole role) {
        record("upRole", state);
    }

    @Override
    public void dispatchPayment(WeltaNiaState state, WeltaNiaPay pay) {
        record("payment", state);
    }

    @Override
    public void dispatchLogout(WeltaNiaState state) {
        record("logout", state);
    }

    @Override
    public void dispatchExit(WeltaNiaState state) {
        record("exit", state);
    }
}
