package com.huawei.qgplayablebusiness;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.qgbase.log.QGLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Utility class for reading JSON files from the assets directory.
 * Provides functionality to read a JSON file into a String format.
 * </p>
 */
public final class AssetJsonReader {
    private static final int BUFFER_SIZE = 4096;

    /**
     * Reads the content of a JSON file from the assets folder and returns it as a String.
     *
     * @param context  The context used to access asset resources. It should be the {@link Context}
     *                 associated with the application or activity where the JSON file is stored.
     * @param fileName The name of the JSON file to read from the assets directory.
     *
     * @return The JSON file content as a String. If the file cannot be opened, it returns an empty string.
     *
     * @throws IOException If an error occurs while closing the file.
     */
    public static String readJsonFromAsset(Context context, String fileName) throws IOException {
        InputStream input = null;
        byte[] buffer = null;
        try {
            AssetManager assetManager = context.getAssets();
            // A missing asset throws IOException here; it is logged and an empty string is
            // returned.
            input = assetManager.open(fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] chunk = new byte[BUFFER_SIZE];
            int count;
            while ((count = input.read(chunk)) != -1) {
                output.write(chunk, 0, count);
            }
            // Assigned only after the whole stream is read, so a read failure midway also yields
            // an empty string rather than partial content.
            buffer = output.toByteArray();
            QGLog.i("JsonPareUrl", "loadJSONFromAsset size:" + buffer.length);
        } catch (IOException ex) {
            QGLog.e("JsonPareUrl", "loadJSONFromAsset IOException");
        } finally {
            if (input != null) {
                // An IOException from close is not caught and reaches the caller.
                input.close();
            }
        }
        if (buffer == null) {
            return "";
        }
        // Bytes are decoded as UTF-8 whatever the platform default charset is.
        return new String(buffer, StandardCharsets.UTF_8);
    }
}
