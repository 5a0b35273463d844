package com.weltania.android.core;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;

/**
 * Implemented by the game and handed to AppContextHolder.init; receives the result of every flow.
 */
public interface EventDispatcher {

    void dispatchProtocolEnd(WeltaNiaState state);

    void dispatchInit(WeltaNiaState state);

    void dispatchLogin(WeltaNiaState state, WeltaNiaUser user);

    void dispatchUpRole(WeltaNiaState state, WeltaNiaRole role);

    void dispatchPayment(WeltaNiaState state, WeltaNiaPay pay);

    void dispatchLogout(WeltaNiaState state);

    void dispatchExit(WeltaNiaState state);
}
