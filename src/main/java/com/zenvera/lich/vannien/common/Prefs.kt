/*
 * Reads and writes string, int and long values in one private SharedPreferences file, opening it
 * again on each call. The key names that callers use are gathered here as constants.
 */
package com.zenvera.lich.vannien.common

import android.content.Context

object Prefs {
    /**
     * Renaming this points every read at a new, empty file, so all stored values come back as
     * their defaults.
     */
    val PREFS_NAME: String = "mymoney_prefs"
    val PREF_ADS_COUNT_TAG: String = "count_ads"
    val PREF_RATE_COUNT_TAG: String = "count_rate"
    val PREF_COUNT_CHECK_RATE: String = "count_check_rate"
    val PREF_COUNT_GUIDE: String = "count_guide"
    val PREF_SAVE_ADS: String = "save_ads"
    val PREF_SAVE_TIME_SHOW_FULL: String = "time_show_full"
    val PREF_PASSCODE: String = "passcode"
    val PREF_NOTIFICATION: String = "notification"

    val PREF_INPUT_PROMPT = "input_prompt"
    val PREF_ABI_NGUON = "abi_nguon"

    val PREF_COUNT_CLICK: String = "count_click"
    val PREF_TIME_ClICK: String = "time_click"

    public fun setValue(mContext: Context, key: String, value: String) {
        val pres = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = pres.edit()
        // apply() updates memory at once and writes to disk in the background, so a get that
        // follows sees the new value.
        editor.putString(key, value).apply()
    }

    public fun getValue(mContext: Context, key: String): String {
        val pres = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key yields an empty string. Reading a key stored as another type throws
        // ClassCastException.
        return pres.getString(key, "")!!
    }

    public fun setValueInt(mContext: Context, key: String, value: Int) {
        val pres = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = pres.edit()
        editor.putInt(key, value).apply()
    }

    public fun getValueInt(mContext: Context, key: String): Int {
        val pres = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as 0, so a counter that was never written starts from zero.
        return pres.getInt(key, 0)
    }

    public fun setValueLong(mContext: Context, key: String, value: Long) {
        val pres = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = pres.edit()
        editor.putLong(key, value).apply()
    }

    public fun getValueLong(mContext: Context, key: String): Long {
        val pres = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return pres.getLong(key, 0)
    }
}
