/*
 * One forecast entry read by Gson: the time as text, a nested temperature object and a list of
 * weather conditions. dT turns the time text into a Date each time it is read.
 */
package com.zenvera.lich.vannien.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenvera.lich.vannien.common.Define
import java.util.Date

class ThoiTiet {

    @Expose
    @SerializedName("dt_txt")
    var dtTxt: String? = null
    @Expose
    @SerializedName("main")
    var main: Main? = null
    @Expose
    @SerializedName("weather")
    var weather: List<Weather> ? = null

    val dT: Date?
        get() {
            try {
                return Define.sdfWeather.parse(dtTxt)
            } catch (e: Exception) {
                return null
            }

        }

    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    /**
     * Holds the nested "main" JSON object, of which only temp is read.
     */
    inner class Main {

        @Expose
        @SerializedName("temp")
        var temp: Double? = null

        override fun toString(): String {
            val gson = Gson()
            return gson.toJson(this)
        }

    }

    /**
     * One element of the "weather" array: a text description and an icon code.
     */
    inner class Weather {

        @Expose
        @SerializedName("description")
        var description: String? = null
        @Expose
        @SerializedName("icon")
        var icon: String? = null

        override fun toString(): String {
            val gson = Gson()
            return gson.toJson(this)
        }

    }

}
