/*
 * An immutable outcome pairing one of three codes with a message; the private constructor means
 * every instance comes from the three factories, each of which fixes its code.
 */
package com.weltania.android.bean;

/**
 * The outcome of a flow, reported to the game with a message.
 */
public class WeltaNiaState {

    public enum Code {
        success, failure, cancel
    }

    private final Code code;
    private final String msg;

    /**
     * Private, so a code can only be paired with a message through ofSuccess, ofFailure or
     * ofCancel.
     */
    private WeltaNiaState(Code code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static WeltaNiaState ofSuccess(String msg) {
        return new WeltaNiaState(Code.success, msg);
    }

    public static WeltaNiaState ofFailure(String msg) {
        return new WeltaNiaState(Code.failure, msg);
    }

    public static WeltaNiaState ofCancel(String msg) {
        return new WeltaNiaState(Code.cancel, msg);
    }

    public Code getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
