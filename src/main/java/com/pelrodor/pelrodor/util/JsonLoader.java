/*
 * Gson counterpart that reads one member as a string and returns "" only when the member is
 * absent; the overloads differ only in taking a JsonObject or a JsonElement that must hold an
 * object.
 */
package com.pelrodor.pelrodor.util;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonLoader {
    private static final String TAG = JsonLoader.class.getSimpleName();

    public static String getMemberValue(JsonObject jsonObject, String memberName) {
        Log.v(TAG, "getMemberValue");
        String memberValue = "";

        JsonElement jsonElement = jsonObject.get(memberName);

        if (jsonElement != null)
            memberValue = jsonElement.getAsString();

        return memberValue;
    }

    public static String getMemberValue(JsonElement elem, String memberName) {
        Log.v(TAG, "getMemberValue");
        String memberValue = "";

        // getAsJsonObject throws IllegalStateException when elem is not a JSON object.
        JsonElement jsonElement = elem.getAsJsonObject().get(memberName);

        if (jsonElement != null)
            memberValue = jsonElement.getAsString();

        return memberValue;
    }
}
