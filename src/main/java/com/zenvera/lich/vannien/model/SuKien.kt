/*
 * Room entity for one sukien row. Every column is a mutable property, so Room fills it after the
 * no-argument constructor. toString gives its JSON form through Gson.
 */
package com.zenvera.lich.vannien.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.zenvera.lich.vannien.common.Define

@Entity(tableName = "sukien")
class SuKien {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "tbl_id")
    var tblId: Int = 0

    @ColumnInfo(name = "name")
    var name: String? = null

    @ColumnInfo(name = "description")
    var description: String? = null

    @ColumnInfo(name = "date")
    var date: String? = null

    @ColumnInfo(name = "isNotice")
    var isNotice: Boolean = false

    @ColumnInfo(name = "time")
    var time: Long = 0

    @ColumnInfo(name = "type_event")
    var typeEvent: Int = 0

    @ColumnInfo(name = "loop")
    var loop: Int = 0

    /**
     * New events start as user events with the first repeat value in Define.LOOP_VALUE. When a row
     * is loaded, Room's setters then overwrite both fields.
     */
    init {
        this.typeEvent = Define.EVENT_TYPE_USER
        this.loop = Define.LOOP_VALUE[0]
    }

    override fun toString(): String {
        val gson = Gson()
        return gson.toJson(this)
    }
}
