/*
 * Room queries over the thanhpho table: a name-sorted LiveData list for observers, plus lookup,
 * insert, update and two ways to delete.
 */
package com.zenvera.lich.vannien.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import com.zenvera.lich.vannien.model.ThanhPho

@Dao
interface ThanhPhoDao {

    @Query("SELECT tbl_id,id, name FROM thanhpho ORDER BY name ASC")
    fun loadAllThanhPhos(): LiveData<List<ThanhPho>>

    @Query("SELECT tbl_id,id, name FROM thanhpho WHERE tbl_id=:sIDs")
    fun loadThanhPhoById(sIDs: String): ThanhPho

    @Insert(onConflict = REPLACE)
    fun insertThanhPho(thanhPho: ThanhPho)

    @Update(onConflict = REPLACE)
    fun updateThanhPho(thanhPho: ThanhPho)

    @Delete
    fun delete(thanhPho: ThanhPho)

    /**
     * Matches the generated tbl_id, not the city's own id column.
     */
    @Query("DELETE FROM thanhpho WHERE tbl_id= :sIDs")
    fun delete(sIDs: String)

}
