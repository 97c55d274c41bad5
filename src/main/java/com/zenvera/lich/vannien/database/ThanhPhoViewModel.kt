/*
 * Gives screens the city list as LiveData from the shared database. The query is set up once per
 * ViewModel, survives configuration changes and keeps emitting as the table changes.
 */
package com.zenvera.lich.vannien.database

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zenvera.lich.vannien.model.ThanhPho

class ThanhPhoViewModel(application: Application) : AndroidViewModel(application) {
    private val appDatabase: AppDatabase
    val thanhPhoListLiveData: LiveData<List<ThanhPho>>

    init {
        appDatabase = AppDatabase.getInstance(application)
        thanhPhoListLiveData = appDatabase.thanhPhoDao().loadAllThanhPhos()

    }
}
