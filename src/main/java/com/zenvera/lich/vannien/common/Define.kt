/*
 * Holds shared constants: request codes, keys, weather request templates, date formats and the
 * repeat options for events.
 */
package com.zenvera.lich.vannien.common

import java.text.SimpleDateFormat

object Define {
    val TOOLBAR_TITLE: String = "toolbar_title"
    val REQUEST_PERMISSION_WRITE_STORAGE: Int = 111
    val REQUEST_PERMISSION_CAMERA: Int = 112
    val TIME_OPEN_AD: Long = 86400000 // 1 day

    val ALERT_REQUEST_CODE: Int = 1008
    val CHANNEL_ID:String = "1008"

    val LIST_THANH_PHO = arrayListOf("lào cai", "cao bằng", "quảng ninh", "hà nội2", "hà nội1", "lâm đồng", "hồ chí minh", "thừa thiên huế", "đà nẵng", "kien giang")
    val IP_LOCATION_API = "http://ip-api.com/json"
    val WEATHER_API_KEY = "YOUR_OPENWEATHERMAP_API_KEY"
    /**
     * Each weather template takes either a city id in %s or latitude then longitude in two %f
     * slots, and asks for metric units and the vi language.
     */
    val WEATHER_CITY_ID_HOUR_API = "http://api.openweathermap.org/data/2.5/weather?id=%s&appid=${WEATHER_API_KEY}&units=metric&lang=vi"
    val WEATHER_LAT_LONG_HOUR_API = "http://api.openweathermap.org/data/2.5/weather?lat=%f&lon=%f&appid=${WEATHER_API_KEY}&units=metric&lang=vi"
    val WEATHER_CITY_ID_FIVE_DAY_API = "http://api.openweathermap.org/data/2.5/forecast?id=%s&appid=${WEATHER_API_KEY}&units=metric&lang=vi"
    val WEATHER_LAT_LONG_FIVE_DAY_API = "http://api.openweathermap.org/data/2.5/forecast?lat=%f&lon=%f&appid=${WEATHER_API_KEY}&units=metric&lang=vi"

    /**
     * sdf handles year-month-day text, and sdfWeather adds a 24-hour time of day.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    val sdfWeather = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val PICK_IMAGE_FROM_CAMERA_REQUEST_CODE = 1001
    val PICK_IMAGE_FROM_GALLERY_REQUEST_CODE = 1002
    val REQUEST_CODE_PICK_LOCATION = 12312
    val REQUEST_CODE_ADD_EVENT = 12313
    val DATA_PICK_LOCATION = "data_location"
    /**
     * LOOP_NAME and LOOP_VALUE pair by index. EventUtil.increaTime reads 0 as no repeat, and 1 to
     * 4 as daily, weekly, monthly and yearly steps.
     */
    val LOOP_NAME = arrayOf("Không lặp", "Hàng ngày", "Hàng tuần", "Hàng tháng", "Hàng năm")
    val LOOP_VALUE = arrayListOf<Int>(0, 1, 2, 3, 4)
    val TITLE_XUOC = "/"

    val EVENT_TYPE_USER = 0
    val EVENT_TYPE_CALENDAR = 1
}
