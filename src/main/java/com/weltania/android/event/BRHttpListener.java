/*
 * Turns OkHttp's two callbacks into one success path and one failure path that carries a throwable
 * and a message, and adds checkSuccess for the aggregator's JSON envelope; when onSuccess calls
 * it, a non-zero code also lands in onFailure.
 */
package com.weltania.android.event;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback: a 2xx reply goes to onSuccess, anything else, or what onSuccess throws, to
 * onFailure. Runs on OkHttp's thread.
 */
public abstract class BRHttpListener implements Callback {

    protected abstract void onSuccess(Response response) throws Throwable;

    protected abstract void onFailure(Throwable throwable, String message);

    @Override
    public void onFailure(Call call, IOException e) {
        // Network errors reach the abstract onFailure with the exception's own message, which may
        // be null.
        onFailure(e, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (response.isSuccessful()) {
                onSuccess(response);
            } else {
                String message = "HTTP " + response.code() + " " + response.message();
                onFailure(new IOException(message), message);
            }
        } catch (Throwable throwable) {
            onFailure(throwable, throwable.getMessage());
        } finally {
            // Closed in finally, so a subclass must read the body inside onSuccess; after this
            // call it can no longer be read.
            response.close();
        }
    }

    /**
     * Reads the JSON reply {"code":0,"msg":..,"data":{..}}; throws with its msg unless code is 0.
     */
    protected Reply checkSuccess(Response response) throws Throwable {
        JSONObject json = new JSONObject(response.body().string());
        // A missing code reads as -1, so a reply without one fails; {"code":2} with no msg throws
        // with the text "code 2".
        if (json.optInt("code", -1) != 0) {
            throw new IOException(json.optString("msg", "code " + json.opt("code")));
        }
        return new Reply(json);
    }

    public static class Reply {

        private final JSONObject json;

        Reply(JSONObject json) {
            this.json = json;
        }

        public JSONObject getData() {
            return json.optJSONObject("data");
        }
    }
}
