/*
 * Wraps one private SharedPreferences file in string-only get and set calls, keyed by the public
 * constants.
 */
package com.pelrenix.netUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. An unset key reads "", except the trial count and the trial limit,
 * which read "0" because the screens parse them as numbers.
 */
public class MyPreferences {
    public static final String paymentFlag = "paymentFlag";
    public static final String trial_count = "trial_count";
    public static final String Trail = "Trail";
    public static final String expiry_flag = "expiry_flag";
    public static final String id = "id";

    private final SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    public String getPreferences(String key) {
        // An unset Trail reads "0", while an unset paymentFlag reads "".
        String unset = key.equals(trial_count) || key.equals(Trail) ? "0" : "";
        return preferences.getString(key, unset);
    }

    public void setPreferences(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
