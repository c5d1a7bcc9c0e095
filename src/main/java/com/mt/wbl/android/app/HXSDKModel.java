/*
 * Reads and writes the sound and vibration switches for chat alerts in the SharedPreferences it is
 * given. Both default to on, so a fresh install alerts with both.
 */
package com.mt.wbl.android.app;

import android.content.SharedPreferences;

/**
 * The chat notification settings, kept in SharedPreferences. Notifications are on while the
 * sound or the vibration is.
 */
public class HXSDKModel {

    private static final String PREF_SOUND = "notify_sound";
    private static final String PREF_VIBRATE = "notify_vibrate";

    private final SharedPreferences preferences;

    HXSDKModel(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isNotificationEnabled() {
        // Derived rather than stored: for example, sound false with vibrate true still gives true.
        return getSoundEnabled() || getVibrateEnabled();
    }

    public boolean getSoundEnabled() {
        return preferences.getBoolean(PREF_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        preferences.edit().putBoolean(PREF_SOUND, enabled).commit();
    }

    public boolean getVibrateEnabled() {
        return preferences.getBoolean(PREF_VIBRATE, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        preferences.edit().putBoolean(PREF_VIBRATE, enabled).commit();
    }
}
