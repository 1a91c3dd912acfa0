/*
 * Keeps values in one private SharedPreferences file, named at construction and opened lazily on
 * first use through PathProvider's context, then cached. Every typed setter goes through put,
 * which picks the editor call by the value's runtime type and saves asynchronously with apply. The
 * getters read the same file directly. The boxed getters return null for an absent key, so callers
 * can tell a key that was never set from a stored default.
 */
package com.ralvovio.demo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** A named key-value store over SharedPreferences; a null value removes the key. */
public class KeyValueStore {
    private final String name;
    private SharedPreferences preferences;

    public KeyValueStore(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        if (preferences == null) {
            preferences = PathProvider.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Boolean, Integer and Long keep their own type. Any Collection becomes a string set of each
     * element's String.valueOf, so duplicates collapse: a list [1, 1, 2] is stored as the set
     * {"1", "2"}. Anything else is saved as its toString().
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Collection) {
            HashSet<String> set = new HashSet<>();
            for (Object o : (Collection<?>) value) {
                set.add(String.valueOf(o));
            }
            editor.putStringSet(key, set);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public Set<String> getStrings(String key) {
        return prefs().getStringSet(key, new HashSet<>());
    }

    public void putStrings(String key, Collection<String> values) {
        put(key, values);
    }

    public Boolean getBoolean(String key) {
        // The key's presence is checked first because getBoolean needs a default; the false passed
        // there is never returned for a missing key.
        return prefs().contains(key) ? prefs().getBoolean(key, false) : null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }

    public Integer getInt(String key) {
        return prefs().contains(key) ? prefs().getInt(key, 0) : null;
    }

    public void putInt(String key, Integer value) {
        put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public void putLong(String key, Long value) {
        put(key, value);
    }
}
