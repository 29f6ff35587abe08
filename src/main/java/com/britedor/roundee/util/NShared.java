/*
 * Reads and writes boolean, int and string values in one private SharedPreferences file, opened on
 * first use and cached in a static field for all callers. Every setter commits synchronously, and
 * getters return false, 0 or "" for keys that are missing. Each access is logged with its key and
 * value.
 */
package com.britedor.roundee.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.britedor.nxerfmc.util.NLog;

public class NShared {
  private static final String D_SHARED_FILE = "UC_SHARED_FILE";

  private static SharedPreferences _shared = null;

  /**
   * The file is opened only once; any context passed later is ignored.
   */
  private static void init(Context context) {
    if (_shared == null && context != null) {
      _shared = context.getSharedPreferences(D_SHARED_FILE, Context.MODE_PRIVATE);
    }
  }

  public static boolean getBoolean(Context context, String key) {
    init(context);

    boolean value = _shared.getBoolean(key, false);

    NLog.d(" ----- getBoolean : " + key + " = " + value);

    return value;
  }

  public static void setBoolean(Context context, String key, Boolean value) {
    init(context);

    SharedPreferences.Editor edit = _shared.edit();

    if (edit != null) {
      edit.putBoolean(key, value);
      // commit() writes before returning, so a later get in any part of the app sees the value.
      edit.commit();
    }

    NLog.d(" ----- setBoolean : " + key + " = " + value);
  }

  public static int getInt(Context context, String key) {
    init(context);

    int value = _shared.getInt(key, 0);

    NLog.d(" ----- getInt : " + key + " = " + value);

    return value;
  }

  public static void setInt(Context context, String key, int value) {
    init(context);

    SharedPreferences.Editor edit = _shared.edit();

    if (edit != null) {
      edit.putInt(key, value);
      edit.commit();
    }

    NLog.d(" ----- setInt : " + key + " = " + value);
  }

  public static String getString(Context context, String key) {
    init(context);

    // An absent key returns "" rather than null.
    String value = _shared.getString(key, "");

    NLog.d(" ----- getString : " + key + " = " + value);

    return value;
  }

  public static void setString(Context context, String key, String value) {
    init(context);

    SharedPreferences.Editor edit = _shared.edit();

    if (edit != null) {
      edit.putString(key, value);
      edit.commit();
    }

    NLog.d(" ----- setString : " + key + " = " + value);
  }
}
