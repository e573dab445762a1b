/*
 * Static helpers that store JSON arrays and booleans under string keys in the private shared
 * preferences file named default, writing each change synchronously with commit.
 */
package com.fenvezo.sdk.remote.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefsHelper {
  static String PREF_NAME = "default";

  public static void saveJsonArray(Context cx, String k, JSONArray v) {
    SharedPreferences pre = cx.getSharedPreferences(PrefsHelper.PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pre.edit();
    // Stored as the array's JSON text; getJsonArray parses it back.
    editor.putString(k, v.toString());
    editor.commit();
  }

  /**
   * Returns an empty array when the key is absent or its stored text cannot be parsed, so callers
   * never get null.
   */
  public static JSONArray getJsonArray(Context cx, String k) {
    SharedPreferences pre = cx.getSharedPreferences(PrefsHelper.PREF_NAME, Context.MODE_PRIVATE);
    String js = pre.getString(k, "");
    JSONArray ar = new JSONArray();
    if(js!="") {
      try {
        ar = new JSONArray(js);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return ar;
  }

  public static void saveBoolean(Context cx, String k, boolean v) {
    SharedPreferences pre = cx.getSharedPreferences(PrefsHelper.PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pre.edit();
    editor.putBoolean(k, v);
    editor.commit();
  }

  /**
   * Missing keys read as false.
   */
  public static boolean getBoolean(Context cx, String k) {
    SharedPreferences pre = cx.getSharedPreferences(PrefsHelper.PREF_NAME, Context.MODE_PRIVATE);
    return pre.getBoolean(k, false);
  }

}
