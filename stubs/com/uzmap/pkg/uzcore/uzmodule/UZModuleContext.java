package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context: the page's arguments in, the module's answers
 * out (the engine hands each answer to the page's callback).
 */
public class UZModuleContext {

    public interface Callback {
        void onAnswer(JSONObject ret, boolean delete);
    }

    private final JSONObject mArgs;
    private final Callback mCallback;

    public UZModuleContext(JSONObject args, Callback callback) {
        mArgs = args;
        mCallback = callback;
    }

    public String optString(String name) {
        return mArgs.optString(name);
    }

    public void success(JSONObject ret, boolean delete) {
        mCallback.onAnswer(ret, delete);
    }
}
