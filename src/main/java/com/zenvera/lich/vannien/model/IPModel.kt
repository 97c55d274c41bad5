package com.zenvera.lich.vannien.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class IPModel {

    @Expose
    @SerializedName("lat")
    var lat: Double? = null

    @Expose
    @SerializedName("lon")
    var lon: Double? = null
}
