/*
 * Room queries over the sukien table, each selecting all eight columns, with the loop column
 * deciding which repeat rule a row follows. Several queries come in both LiveData and plain-list
 * forms. LiveData versions run asynchronously and emit again when the table changes. List versions
 * block, so Room rejects them on the main thread; the single-thread disk executor suits them.
 */
package com.zenvera.lich.vannien.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy.REPLACE
import androidx.room.Query
import androidx.room.Update
import com.zenvera.lich.vannien.model.SuKien

@Dao
interface SuKienDao {

    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien ORDER BY time DESC")
    fun loadAllSuKiensfromCalendar(): List<SuKien>

    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien ORDER BY time DESC")
    fun loadAllSuKiens(): LiveData<List<SuKien>>

    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien ORDER BY time DESC")
    fun loadAllSuKiensSync(): List<SuKien>

    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien WHERE tbl_id=:sIDs ORDER BY time DESC")
    fun loadSuKienById(sIDs: String): SuKien


    /**
     * Matches only rows with loop 1 whose notice flag equals notice and whose time is at or after
     * currentTime, both in epoch milliseconds.
     */
    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien WHERE loop=1 AND isNotice=:notice AND time>=:currentTime ORDER BY time DESC")
    fun loadSuKienNguoiDung(notice: Boolean, currentTime: Long): LiveData<List<SuKien>>

    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien WHERE loop=1 AND isNotice=:notice AND time>=:currentTime ORDER BY time DESC")
    fun loadSuKienNguoiDungSync(notice: Boolean, currentTime: Long): List<SuKien>


    /**
     * The loop>0 branch already includes loop 3, so a row matches whenever loop is positive and
     * time lies between start and end, both ends inclusive.
     */
    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien WHERE (loop=3 AND time BETWEEN :start AND :end) OR (loop>0 AND time BETWEEN :start AND :end)ORDER BY time DESC")
    fun loadSuKienTrongTuan(start: Long, end: Long): LiveData<List<SuKien>>


    /**
     * dateSelect is read as dd/MM in local time. Loops 4 and 6 match day and month, ignoring the
     * year. Loop 5 matches only the month, taken from characters 4–5; for example "05/09" matches
     * every loop-5 row in September.
     */
    @Query("SELECT tbl_id, name, description,date,time,isNotice,loop,type_event FROM sukien WHERE (loop=4 AND strftime('%d/%m',time/1000, 'unixepoch','localtime')=:dateSelect) OR (loop=5 AND strftime('%m',time/1000, 'unixepoch','localtime')=substr(:dateSelect,4,2)) OR (loop=6 AND strftime('%d/%m',time/1000, 'unixepoch','localtime')=:dateSelect)ORDER BY time ASC")
    fun loadSuKienTrongNgay(dateSelect: String): List<SuKien>


    /**
     * REPLACE removes any row with the same tbl_id before inserting, so an existing id is
     * overwritten; a tblId of 0 lets Room generate a new one.
     */
    @Insert(onConflict = REPLACE)
    fun insertSuKien(suKien: SuKien)

    @Update(onConflict = REPLACE)
    fun updateSuKien(suKien: SuKien)

    @Delete
    fun delete(suKien: SuKien)

    /**
     * Deletes by id without a loaded entity; the other delete matches on the entity's primary key.
     */
    @Query("DELETE FROM sukien WHERE tbl_id= :sIDs")
    fun delete(sIDs: String)

}
