/*
 * Handles a fired event alarm. It parses the event from the "vannien" extra with Gson and posts a
 * notification for it. Then, on the disk executor, it queries upcoming user events and schedules
 * an alarm for the earliest one, so each firing chains the next alarm through SuKienAlarmHandler.
 * Tapping the notification opens SuaSuKienActivity with the event's text.
 */
package com.zenvera.lich.vannien.alert

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder

import com.google.gson.Gson
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.activity.SuaSuKienActivity
import com.zenvera.lich.vannien.common.EventUtil
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.database.AppExecutors
import com.zenvera.lich.vannien.model.SuKien
import com.zenvera.lich.vannien.MyAppication

import java.util.Calendar

class SuKienAlertBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        Utils.Log("SuKienAlertBroadcastReceiver: " + intent?.getStringExtra("vannien"))
        // A missing extra makes Gson return null here, and showNotification then falls back to a
        // generic message.
        val kien = Gson().fromJson(intent?.getStringExtra("vannien"), SuKien::class.java)
        if (context != null) {
            showNotification(context, kien)
        }
        // Reschedule the alarm for the nearest upcoming user event
        AppExecutors.getInstance().diskIO().execute {
            val app = MyAppication.getInstance()
            val mDb = app?.mDb
            val suKienDao = mDb?.suKienDao()
            var data: List<SuKien>? = null
            if (app != null && mDb != null && suKienDao != null) {
                // This synchronous query is kept off the main thread, which is where onReceive
                // runs.
                data = suKienDao.loadSuKienNguoiDungSync(true, Calendar.getInstance().getTimeInMillis())
            }
            if (data != null) {
                for (suKien in data) {
                    Utils.Log("vannien alert: " + EventUtil.increaTime(suKien))
                }
            }
            Utils.Log("min vannien : " + data?.minBy { it.time })
            // minBy returns null for an empty list, so in that case no alarm is scheduled.
            val nearest = data?.minBy { it.time }
            if (nearest != null && context != null) {
                SuKienAlarmHandler(context).startAlert(nearest)
            }
        }
    }


    fun showNotification(context: Context, sukien : SuKien?) {

        var name = sukien?.name

        if (name.isNullOrEmpty()) {
            name = "Bạn có 1 sự kiện đang xảy ra"
        }

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every notification. The builder below must use the same "1212" id.
            val nc = NotificationChannel("1212", "LichAmDuong", NotificationManager.IMPORTANCE_HIGH)
            nm.createNotificationChannel(nc)
        }

        val notificationbuilder = NotificationCompat.Builder(context, "1212")
                .setSmallIcon( R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(name)
                .setAutoCancel(true);

        val resultIntent = Intent(context, SuaSuKienActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an instance already on top receives the intent in
        // onNewIntent instead of a new copy starting.
        resultIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        resultIntent.putExtra("vannien", "" + sukien)

        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addNextIntent(resultIntent)
        // FLAG_UPDATE_CURRENT with the fixed request code 0 replaces the extras of an earlier
        // pending intent, so a tap opens the latest event.
        val resultPending = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationbuilder.setContentIntent(resultPending)
        // The fixed id 1 makes each new event notification replace the previous one instead of
        // stacking.
        nm.notify(1, notificationbuilder.build())
    }
}
