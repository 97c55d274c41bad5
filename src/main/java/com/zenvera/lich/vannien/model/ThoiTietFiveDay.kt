/*
 * Top-level forecast response for Gson: the JSON "list" array becomes ThoiTiet entries, and
 * toString writes the whole object back to JSON.
 */
package com.zenvera.lich.vannien.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ThoiTietFiveDay {

    @Expose
    @SerializedName("list")
    var list: List<ThoiTiet> ? = null

    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

}
