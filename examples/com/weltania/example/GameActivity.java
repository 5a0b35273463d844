/*
 * Drives the SDK channel through one fixed chain of flows and prints each result. onCreate
 * registers this activity as the EventDispatcher and creates the channel, and the first onResume
 * sends init. Each dispatch callback then goes through print, which counts the event and queues
 * the next flow's call. The chain runs init, login, role upload, payment, logout and exit. The
 * protocol-end and exit callbacks queue nothing more. A step runs whatever code its state carries,
 * so a failed flow still moves the chain on.
 */
package com.weltania.example;

import android.app.Activity;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.AppContextHolder;
import com.weltania.android.core.EventDispatcher;
import com.weltania.android.platform.ObsaToChannel;

/**
 * The game's part: starts the SDK, then takes each flow's result as the cue for the next one:
 * init, login, role upload, payment, logout and exit. Every event is printed.
 */
public class GameActivity extends Activity implements EventDispatcher {

    /**
     * Created in onCreate, which runs before onResume starts the chain; every queued step calls
     * into it.
     */
    private ObsaToChannel channel;
    /**
     * Makes the chain start only on the first resume; a later pause and resume does not send init
     * again.
     */
    private boolean started;
    /**
     * Volatile so that getEventCount, which reads without print's lock, sees the latest count.
     */
    private volatile int events;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes this activity as the dispatcher, so the SDK's results arrive in the dispatch
        // methods below.
        AppContextHolder.init(getApplication(), this);
        channel = new ObsaToChannel();
    }

    /**
     * The SDK's tracker first sees this activity on resume, so the flows start there, once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            // Sends the first call of the chain; every later call is made from a dispatch
            // callback.
            channel.onInit(WeltaNiaState.ofSuccess(""));
        }
    }

    /**
     * GameLauncher polls this count until it reaches six, one for each flow from init to exit.
     */
    public int getEventCount() {
        return events;
    }

    /**
     * Synchronized so that the count and its printed line stay in step when results arrive on
     * several threads.
     */
    private synchronized void print(String event, WeltaNiaState state, Object detail, Runnable next) {
        events++;
        System.out.println(event + ": " + state.getCode() + (detail == null ? "" : " " + detail));
        if (next != null) {
            // runOnUiThread runs next at once when called on the UI thread, and otherwise posts it
            // to the main looper.
            runOnUiThread(next);
        }
    }

    @Override
    public void dispatchProtocolEnd(WeltaNiaState state) {
        print("protocol", state, null, null);
    }

    @Override
    public void dispatchInit(WeltaNiaState state) {
        print("init", state, null, new Runnable() {
            @Override
            public void run() {
                channel.onLogin(true);
            }
        });
    }

    @Override
    public void dispatchLogin(WeltaNiaState state, WeltaNiaUser user) {
        // The user is null on some results, and then only the code is printed.
        print("login", state, user == null ? null : "user " + user.getUserId(), new Runnable() {
            @Override
            public void run() {
                // Fixed sample role; its id matches the roleId set on the payment below.
                WeltaNiaRole role = new WeltaNiaRole();
                role.setRoleEvent(WeltaNiaRole.Event.online);
                role.setRoleId("10086");
                role.setRoleName("Hero");
                role.setRoleLevel("12");
                role.setServerId("1");
                role.setServerName("S1");
                channel.onUpRole(null, role);
            }
        });
    }

    @Override
    public void dispatchUpRole(WeltaNiaState state, WeltaNiaRole role) {
        print("role upload", state, "role " + role.getRoleName(), new Runnable() {
            @Override
            public void run() {
                WeltaNiaPay pay = new WeltaNiaPay();
                // The current time in milliseconds makes each order number different from the last
                // run's.
                pay.setOrderNum("order-" + System.currentTimeMillis());
                pay.setProductId("gem60");
                pay.setProductName("60 gems");
                pay.setProductPrice("648");
                pay.setProductCount("1");
                pay.setRoleId("10086");
                channel.onPayment(pay);
            }
        });
    }

    @Override
    public void dispatchPayment(WeltaNiaState state, WeltaNiaPay pay) {
        print("payment", state, "order " + pay.getOrderNum(), new Runnable() {
            @Override
            public void run() {
                channel.onLogout(null);
            }
        });
    }

    @Override
    public void dispatchLogout(WeltaNiaState state) {
        print("logout", state, null, new Runnable() {
            @Override
            public void run() {
                channel.onExit();
            }
        });
    }

    @Override
    public void dispatchExit(WeltaNiaState state) {
        // Sixth and last event of the chain; nothing is queued after it.
        print("exit", state, null, null);
    }
}
