/*
 * Build uses Gson to map the JSON's name, type, action and data keys onto the fields. Missing keys
 * leave the strings null. When the data key is absent, data keeps its empty JsonObject default
 * instead of becoming null. A null JSON string yields a null ResponseEvent.
 */
package com.ixdanix.spilsdk.events.response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * An answer of the backend: {"name":…,"type":…,"action":…,"data":{…}}.
 */
public class ResponseEvent {

    private String name;
    private String type;
    private String action;
    private JsonObject data = new JsonObject();

    public static ResponseEvent Build(String json) {
        return new Gson().fromJson(json, ResponseEvent.class);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public JsonObject getData() {
        return data;
    }
}
