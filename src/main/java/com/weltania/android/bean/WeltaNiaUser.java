package com.weltania.android.bean;

/**
 * The logged-in user reported to the game.
 */
public class WeltaNiaUser {

    private String userId;

    public WeltaNiaUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
