package com.ss.android.download.api.config;

import org.json.JSONObject;

/**
 * Interface representing a provider of JSON data.
 * Any implementation of this interface needs to implement the
 * toJson() method to return a JSONObject containing the data.
 */
public interface JsonProvider {

    /**
     * Returns a JSONObject containing the provided data.
     *
     * @return Returns a JSONObject containing the provided data.
     */
    JSONObject toJson();
}
