package com.ixdanix.spilsdk.events;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * An event for the backend: its name, the data that the SDK adds, the game's custom data and
 * whether it was sent queued. toString gives the JSON that is sent.
 */
public class Event {

    private String name;
    /**
     * Setting a key again replaces its earlier value.
     */
    private JsonObject data = new JsonObject();
    public JsonObject customData = new JsonObject();
    private boolean queued;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    /**
     * Adds a String, number, boolean, Gson element or org.json JSONObject; null values are left out
     * of the JSON.
     */
    public void addData(String key, Object value) {
        // Gson has no adapter for org.json's JSONObject, so the JSONObject is reparsed from its
        // JSON text.
        data.add(key, value instanceof JSONObject ? JsonParser.parseString(value.toString()) : new Gson().toJsonTree(value));
    }

    public void addCustomData(String key, String value) {
        customData.addProperty(key, value);
    }

    public String getCustomDataAsString(String key) {
        JsonElement value = customData.get(key);
        // Returns null when the key is missing or holds JSON null.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    @Override
    public String toString() {
        // Gson serializes the fields, including queued and customData, and their names are the
        // JSON keys.
        return new Gson().toJson(this);
    }
}
