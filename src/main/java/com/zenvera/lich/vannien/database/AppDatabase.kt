/*
 * Room database for the sukien and thanhpho tables, built lazily once per process and handed out
 * through its two DAO accessors.
 */
package com.zenvera.lich.vannien.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.zenvera.lich.vannien.model.SuKien
import com.zenvera.lich.vannien.model.ThanhPho

@Database(entities = [SuKien::class, ThanhPho::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun suKienDao(): SuKienDao

    abstract fun thanhPhoDao(): ThanhPhoDao

    companion object {
        @Volatile
        private var sInstance: AppDatabase? = null
        private val LOCK = Any()
        private var DATABASE_NAME = "licham112719"

        fun getInstance(context: Context): AppDatabase {
            if (sInstance == null) {
                synchronized(LOCK) {
                    // The second null check inside the lock stops two threads that both passed the
                    // outer check from building two databases. Using the application context keeps
                    // the singleton from holding on to an activity.
                    if (sInstance == null) sInstance = Room.databaseBuilder(context.applicationContext,
                            AppDatabase::class.java, DATABASE_NAME)
                            .build()
                }
            }
            return sInstance!!
        }
    }
}
