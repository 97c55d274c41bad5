/*
 * Keeps at most one pending event alarm, because both methods build the broadcast with the same
 * request code and receiver, so scheduling a new event first cancels the previous one. When the
 * alarm fires, SuKienAlertBroadcastReceiver gets the event's text in the "vannien" extra.
 */
package com.zenvera.lich.vannien.alert

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.model.SuKien

import java.util.Calendar

/**
 * Schedules and cancels event alarms through the alarm manager.
 */
class SuKienAlarmHandler(private val mContext: Context) {


    /**
     * start alarm
     *
     * @param sukien
     */
    fun startAlert(sukien: SuKien) {

        val intent = Intent(mContext, SuKienAlertBroadcastReceiver::class.java)
        intent.putExtra("alertid", Define.ALERT_REQUEST_CODE)
        intent.putExtra("vannien", "" + sukien)
        // Pending intents match on request code and component, not on extras, so this cancels
        // whatever event alarm was set before.
        stopAlert()
        val pendingIntent = PendingIntent.getBroadcast(mContext, Define.ALERT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = sukien.time
        // Seconds and milliseconds are dropped so the alarm fires on the minute: 10:30:45.500
        // becomes 10:30:00.000.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        Utils.Log("start alert: " + sukien)
        val alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From Marshmallow, setAlarmClock fires exactly even in Doze. From KitKat, plain set
        // became inexact, so setExact is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(calendar.timeInMillis, pendingIntent), pendingIntent)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }

    }

    /**
     * stop alarm
     */
    fun stopAlert() {
        val intent = Intent(mContext, SuKienAlertBroadcastReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(mContext, Define.ALERT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        pendingIntent.cancel()
    }
}
