/*
 * A lazily created single instance wraps one private preferences file named CHAT_SHARED and offers
 * boolean reads, writes and removal. Alarm lists the keys and defaults for the notification
 * settings.
 */
package com.britedor.roundee.util.content;

import android.content.Context;
import android.content.SharedPreferences;

public class Shared {
    public static final String CHAT_SHARED = "CHAT_SHARED";

    private static Shared _INSTANCE;

    public static Shared instance() {
        if (_INSTANCE == null) {
            _INSTANCE = new Shared();
        }
        return _INSTANCE;
    }

    private SharedPreferences _shared;

    /**
     * The first non-null context opens the file and it is kept from then on, so later calls may
     * pass any context, or null.
     */
    private SharedPreferences getShared(Context context) {
        if (_shared == null && context != null) {
            _shared = context.getSharedPreferences(CHAT_SHARED, Context.MODE_PRIVATE);
        }
        return _shared;
    }

    public boolean contains(Context context, String key) {
        SharedPreferences shared = getShared(context);
        // Returns false when no preferences file could be opened.
        return shared != null ? shared.contains(key) : false;
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences shared = getShared(context);
        return shared != null ? shared.getBoolean(key, defaultValue) : false;
    }

    public void setBoolean(Context context, String key, boolean value) {
        SharedPreferences shared = getShared(context);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                editor.putBoolean(key, value);
                // apply updates memory at once and writes to disk in the background, so a read
                // right afterwards already sees the new value.
                editor.apply();
            }
        }
    }

    public void remove(Context context, String key) {
        SharedPreferences shared = getShared(context);
        if (shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            if (editor != null) {
                editor.remove(key);
                editor.apply();
            }
        }
    }

    /**
     * Every setting defaults to true. Pass the matching DEF_ value as defaultValue so that unset
     * keys read as enabled.
     */
    public static class Alarm {
        public static final String KEY_ALARM = "KEY_ALARM";
        public static final boolean DEF_ALARM = true;

        public static final String KEY_GROUP = "KEY_GROUP";
        public static final boolean DEF_GROUP = true;

        public static final String KEY_PREVIEW = "KEY_PREVIEW";
        public static final boolean DEF_PREVIEW = true;

        public static final String KEY_SOUND = "KEY_SOUND";
        public static final boolean DEF_SOUND = true;

        public static final String KEY_VIBRATE = "KEY_VIBRATE";
        public static final boolean DEF_VIBRATE = true;
    }
}
