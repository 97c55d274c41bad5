/*
 * City entity stored in thanhpho and also read from JSON. Only id and name carry @Expose, so a
 * Gson set to require that annotation reads just those two. The plain Gson in toString writes
 * every field.
 */
package com.zenvera.lich.vannien.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(tableName = "thanhpho")
class ThanhPho {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "tbl_id")
    var tblId: Int = 0

    @Expose
    @SerializedName("id")
    @ColumnInfo(name = "id")
    var id: Long? = null

    @Expose
    @SerializedName("name")
    @ColumnInfo(name = "name")
    var name: String? = null

    var choose: Boolean? = false

    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }

    /**
     * The same city is the one with the same id, however it was loaded.
     */
    override fun equals(other: Any?): Boolean {
        return other is ThanhPho && other.id == id
    }

    /**
     * The hash uses only id, matching equals. Two cities with a null id are equal and both hash to
     * 0, so a set keeps only one of them.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    /**
     * Latitude and longitude pair with the same Gson annotations; no field in ThanhPho is of this
     * type.
     */
    class Coord {

        @Expose
        @SerializedName("lat")
        var lat: Double? = null
        @Expose
        @SerializedName("lon")
        var lon: Double? = null

        override fun toString(): String {
            val gson = Gson()
            return gson.toJson(this)
        }

    }

}
