package com.uzmap.pkg.uzcore.uzmodule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app engine's call context (a host no registry serves): it holds the call's JSON
 * and keeps, in order, the answers handed to the page.
 */
public class UZModuleContext {

    private final JSONObject params;

    public final List<String> answers = new ArrayList<>();

    public UZModuleContext(String json) throws JSONException {
        params = new JSONObject(json);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    /**
     * Ignores delete, which in the engine drops the page's callback after this answer.
     */
    public void success(JSONObject ret, boolean delete) {
        answers.add("success " + ret);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answers.add("error " + ret + " " + err);
    }
}
