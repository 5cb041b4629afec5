/*
 * Keeps a JSON string in a file whose path is the app's files directory path joined directly to
 * "videos.cache", and parses it back with Gson. saveJson writes the string's bytes, replacing the
 * file's previous contents; readJson reads the whole file and parses it into a JsonElement. I/O
 * failures in either method are logged, not thrown.
 */
package com.pelrodor.pelrodor.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoListCache {

    private static final String TAG = VideoListCache.class.getSimpleName();

    public static void saveJson(Context context, String stringJson) {
        Log.v(TAG, "Trying to save json-string in file");
        FileOutputStream fos = null;

        try {
            String path = context.getFilesDir().getPath().toString();
            fos = new FileOutputStream(path + "videos.cache");

            // Encodes with the platform default charset, which readJson also uses to decode.
            byte[] s2b = stringJson.getBytes();
            fos.write(s2b);

            fos.flush();
            Log.v(TAG, "Successfully saved json-string in file");
        } catch (IOException e) {
            Log.e(TAG, "Failed saving json-string in file" + e);
        } finally {
            if (fos != null) {
                try {
                    Log.v(TAG, "Trying to close file output stream");
                    fos.close();
                    Log.v(TAG, "File output stream closed");
                } catch (IOException e) {
                    Log.e(TAG, "Failed closing file output stream" + e);
                }
            }
        }
    }


    public static JsonElement readJson(Context context) {
        Log.v(TAG, "Trying to read json-string from file");
        FileInputStream fis = null;
        String jsonAsString = "";
        JsonParser parser = null;
        try {
            String path = context.getFilesDir().getPath().toString();
            // A missing file throws here and is caught below, so the exists check that follows
            // only runs when the file could be opened.
            fis = new FileInputStream(path + "videos.cache");

            File cache = new File(path + "videos.cache");
            if (cache.exists()) {
                Log.v(TAG, "File exists");
                // The buffer is sized by available(), the byte count the stream reports as
                // readable without blocking, and is filled by a single read call.
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                jsonAsString = new String(buffer);
            } else {
                Log.v(TAG, "File doesn't exist");
            }
            Log.v(TAG, "Successfully read json-string from file");

        } catch (IOException e) {
            Log.e(TAG, "Failed reading json-string from file" + e);
        } finally {
            if (fis != null) {
                try {
                    Log.v(TAG, "Trying to close file input stream");
                    fis.close();
                    Log.v(TAG, "File input stream closed");
                } catch (IOException e) {
                    Log.e(TAG, "Failed closing file input stream" + e);
                }

            }
        }

        // Parsing runs even after a read failure, on whatever text was collected; malformed JSON
        // makes parse throw to the caller.
        parser = new JsonParser();
        JsonElement jsonElement = parser.parse(jsonAsString);
        return jsonElement;
    }
}
