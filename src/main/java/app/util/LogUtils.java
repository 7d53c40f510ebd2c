package app.util;

import app.log.Logger;

import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LogUtils {

    public static void logBoxed(String tag, String message, String messagePrefix) {
        try {
            if (message.startsWith("{")) {
                message = new JSONObject(message).toString(4);
            } else if (message.startsWith("[")) {
                message = new JSONArray(message).toString(4);
            }
        } catch (Exception e) {

        }

        String[] lines = (messagePrefix + lineSeparator + message).split(lineSeparator);

        for (String line : lines) {
            Logger.log(tag, "\u2551 " + line);
        }
    }

    public static FileOutputStream logStream = null;

    public static final String lineSeparator = System.getProperty("line.separator");


    private static String logFileName = "shareitPmSDK.txt";
}
