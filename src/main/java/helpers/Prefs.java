/*
 * Static wrapper over one private SharedPreferences file named settings. Each getter returns the
 * stored value for a key, or the given default if none is stored. Each setter writes one key with
 * apply, which updates memory at once and writes to disk in the background.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept across starts, by key.
 */
public class Prefs {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * If a key was stored as another type, the getter throws ClassCastException.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return prefs(context).getFloat(key, defaultValue);
    }

    public static void setFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
