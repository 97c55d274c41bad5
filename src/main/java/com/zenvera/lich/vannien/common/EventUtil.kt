/*
 * Moves repeating events that lie in the past to their next occurrence, changing the given SuKien
 * in place and returning it.
 */
package com.zenvera.lich.vannien.common

import com.zenvera.lich.vannien.model.SuKien

import java.util.Calendar

object EventUtil{
    // Moves a past event forward by its repeat interval until it is no longer in the past
    fun increaTime(sukien: SuKien): SuKien {
        val date = Calendar.getInstance()
        val datetemp = Calendar.getInstance()
        datetemp.timeInMillis = sukien.time
        if (date.timeInMillis > datetemp.timeInMillis) {
            when (sukien.loop) {
                0 -> {
                }
                1 -> datetemp.add(Calendar.DATE,1)
                2 -> datetemp.add(Calendar.WEEK_OF_YEAR,1)
                3 -> datetemp.add(Calendar.MONTH,1)
                4 -> datetemp.add(Calendar.YEAR,1)
            }
            Utils.Log("increaTime : ${datetemp.time}")
            sukien.time = datetemp.timeInMillis
            // Recurses until the time reaches now. For example, a daily 10:00 event from two days
            // ago, checked at 12:00, moves three days to 10:00 tomorrow. A loop of 0, or any value
            // outside 1 to 4, stops after one pass with the time unchanged.
            if (sukien.loop in 1..4 && date.timeInMillis > datetemp.timeInMillis) {
                increaTime(sukien)
            }
        }
        return sukien

    }
}
