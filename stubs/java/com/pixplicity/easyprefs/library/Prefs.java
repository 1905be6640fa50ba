// Stand-in for EasyPrefs (com.pixplicity.easyprefs.library.Prefs): static access to one Android
// SharedPreferences file chosen by the Builder (the default shared preferences when asked).
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {
    private static SharedPreferences prefs;

    private Prefs() {
    }

    private static SharedPreferences get() {
        if (prefs == null) throw new IllegalStateException("Prefs class not correctly instantiated. Please call Builder.build() first.");
        return prefs;
    }

    public static SharedPreferences.Editor edit() {
        return get().edit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return get().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return get().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return get().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        edit().putString(key, value).apply();
    }

    public static final class Builder {
        private Context context;
        private int mode = Context.MODE_PRIVATE;
        private String name;
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        @SuppressWarnings("deprecation")
        public void build() {
            if (context == null) throw new RuntimeException("Context not set, please set context before building the Prefs instance.");
            // With useDefault set, setMode has no effect here, whereas EasyPrefs opens the default
            // file with getSharedPreferences and the set mode.
            prefs = useDefault ? PreferenceManager.getDefaultSharedPreferences(context)
                    : context.getSharedPreferences(name != null ? name : context.getPackageName(), mode);
        }
    }
}
