/*
 * Base class that gives subclasses typed read and write access to one app-private
 * SharedPreferences file. The file is opened once in the constructor and every accessor shares it.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public abstract class PreferenceStore {
    private final Context mContext;
    private final SharedPreferences prefs;

    protected PreferenceStore(Context mContext) {
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        this.mContext = mContext;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        this.prefs = mContext.getSharedPreferences("zenrovel_shared_preference", 0);
    }

    /**
     * Returns str when the key is absent; SharedPreferences throws if the key holds a value of
     * another type.
     */
    protected final String getString(String key, String str) {
        return this.prefs.getString(key, str);
    }

    protected final void putString(String key, String value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString(key, value);
        // commit() writes synchronously and blocks the calling thread, and its success flag is
        // discarded; the other put methods do the same.
        edit.commit();
    }

    protected final boolean getBoolean(String key, boolean flag) {
        return this.prefs.getBoolean(key, flag);
    }

    protected final int getInt(String key, int i) {
        return this.prefs.getInt(key, i);
    }

    protected final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    protected final void putInt(String key, int i) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt(key, i);
        edit.commit();
    }

    protected final void remove(String key) {
        // Removing a key that is not there changes nothing.
        this.prefs.edit().remove(key).commit();
    }
}
