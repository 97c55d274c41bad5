/*
 * Drives the event screens end to end: creating, validating, editing and deleting an event, the
 * weekly list, the reminder alarm and its notification, and EventUtil.increaTime. Rows are written
 * and read through the DAO on the app's disk executor, and the screens are driven by clicking
 * views and dialog buttons and then idling the main looper. Saves and deletes finish
 * asynchronously, so each check first waits for the activity to finish and only then reads the
 * table. Every test starts from empty tables. The loop codes the asserts pin are 0 once, 1 daily,
 * 2 weekly, 3 monthly and 4 yearly.
 */
package com.zenvera.lich.vannien

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.calendarlibrary.utils.Lunar
import com.google.gson.Gson
import com.zenvera.lich.vannien.activity.MainActivity
import com.zenvera.lich.vannien.activity.SuKienTuanActivity
import com.zenvera.lich.vannien.activity.SuaSuKienActivity
import com.zenvera.lich.vannien.activity.TaoSuKienActivity
import com.zenvera.lich.vannien.alert.SuKienAlertBroadcastReceiver
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.EventUtil
import com.zenvera.lich.vannien.custom.MFDialogFragment
import com.zenvera.lich.vannien.database.AppExecutors
import com.zenvera.lich.vannien.database.SuKienDao
import com.zenvera.lich.vannien.model.SuKien
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.Date
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventJobsTest {
    /**
     * This is the expected tvTime text for 2024-02-10, which is lunar 1/1, and for 2024-09-17,
     * which is lunar 15/8: the solar day and month, then the lunar day and month.
     */
    private val tet = "10 tháng 2 (1, tháng 1 âm lịch)"
    private val trungThu = "17 tháng 9 (15, tháng 8 âm lịch)"

    @Before
    fun clear() {
        // Each test's rows() then sees only what that test stored.
        db { MyAppication.getInstance()!!.mDb!!.clearAllTables() }
    }

    /**
     * Runs f on the same disk executor the app uses and blocks up to 10 s. A failure inside f
     * surfaces as an ExecutionException from get, and an overrun surfaces as a TimeoutException.
     */
    private fun <T> db(f: (SuKienDao) -> T): T =
        FutureTask { f(MyAppication.getInstance()!!.mDb!!.suKienDao()) }
            .also { AppExecutors.getInstance().diskIO().execute(it) }.get(10, TimeUnit.SECONDS)

    private fun rows() = db { it.loadAllSuKiensSync() }
    /**
     * The main looper only runs posted work when idled, so UI callbacks from background saves wait
     * for this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Polls for up to 10 s, idling between checks, then asserts the condition once more so a
     * timeout fails the test.
     */
    private fun waitFor(c: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!c() && System.currentTimeMillis() < end) { idle(); Thread.sleep(50) }
        assertTrue(c())
    }

    private fun at(y: Int, m: Int, d: Int, h: Int, min: Int) =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, min) }.timeInMillis

    private fun ev(name: String, t: Long, loop: Int, notice: Boolean = true) = SuKien().apply {
        // date is derived from the same instant through Define.sdf, so the two fields always
        // agree.
        this.name = name; description = "mô tả"; time = t; date = Define.sdf.format(Date(t))
        this.loop = loop; isNotice = notice
    }

    /**
     * Reads the rows back after inserting so callers get the generated tblId.
     */
    private fun store(vararg e: SuKien): List<SuKien> = db { d -> e.forEach { d.insertSuKien(it) }; d.loadAllSuKiensSync() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    private fun tao() = Robolectric.buildActivity(TaoSuKienActivity::class.java).setup().get()
    /**
     * The edit screen takes the event as the "vannien" string extra; the list test reads that
     * extra back with Gson.
     */
    private fun sua(e: SuKien) = Robolectric.buildActivity(SuaSuKienActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), SuaSuKienActivity::class.java).putExtra("vannien", e.toString())).setup().get()

    /**
     * Looks up a dialog fragment by the tag the activity shows it under: "date", "time" or "xoa".
     */
    private fun <T : DialogFragment> frag(a: AppCompatActivity, tag: String) = a.supportFragmentManager.findFragmentByTag(tag) as T

    private fun pickDate(a: AppCompatActivity, y: Int, m: Int, d: Int) {
        click(a, R.id.layoutTime)
        val dlg = frag<DialogFragment>(a, "date").dialog as DatePickerDialog
        // DatePickerDialog months are 0-based, hence m - 1.
        dlg.updateDate(y, m - 1, d); dlg.getButton(BUTTON_POSITIVE).performClick(); idle()
    }

    private fun pickTime(a: AppCompatActivity, h: Int, min: Int) {
        click(a, R.id.layoutNotify)
        val dlg = frag<DialogFragment>(a, "time").dialog as TimePickerDialog
        dlg.updateTime(h, min); dlg.getButton(BUTTON_POSITIVE).performClick(); idle()
    }

    private fun choose(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong()); idle()
    }

    private fun saveAndWait(a: Activity) {
        // Saving runs in the background, so this waits for finish before checking the result code.
        click(a, R.id.tvSave); waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    private fun assertToast(a: Activity, msg: String) {
        // Resetting first keeps an older toast from satisfying the check.
        ShadowToast.reset(); click(a, R.id.tvSave)
        assertEquals(msg, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun createEventStoresRowsAndReturnsOk() {
        val a = tao()
        a.findViewById<EditText>(R.id.edName).setText("Họp")
        a.findViewById<EditText>(R.id.edDescription).setText("Phòng 2")
        pickDate(a, 2024, 2, 10)
        assertEquals(tet, text(a, R.id.tvTime))
        // Turns notification on, so a reminder time is now required.
        click(a, R.id.swThongBao)
        pickTime(a, 8, 15)
        assertEquals("08:15", text(a, R.id.tvTimeRemind))
        click(a, R.id.layoutLoop); choose(1)
        assertEquals("Hàng ngày", text(a, R.id.tvLoop))
        saveAndWait(a)
        val r = rows().single()
        // time joins the picked date with the reminder time, 2024-02-10 08:15.
        assertEquals(listOf("Họp", "Phòng 2", at(2024, 2, 10, 8, 15), "2024-02-10", true, 1, Define.EVENT_TYPE_USER),
            listOf(r.name, r.description, r.time, r.date, r.isNotice, r.loop, r.typeEvent))
        val b = tao()
        b.findViewById<EditText>(R.id.edName).setText("Giỗ")
        pickDate(b, 2024, 9, 17)
        // The second event is saved without touching the switch or the loop, so it keeps notice
        // off and loop 0.
        saveAndWait(b)
        val all = rows()
        assertEquals(setOf("Họp", "Giỗ"), all.map { it.name }.toSet())
        assertNotEquals(all[0].tblId, all[1].tblId)
        assertEquals(listOf(false, 0), all.first { it.name == "Giỗ" }.let { listOf(it.isNotice, it.loop) })
    }

    @Test
    fun createValidationsSaveNothing() {
        val a = tao()
        // The checks run in this order: name, then start date, then reminder time once the switch
        // is on. Each one stops the save and leaves the activity open.
        assertToast(a, "Vui lòng nhập tên sự kiện")
        a.findViewById<EditText>(R.id.edName).setText("Họp")
        assertToast(a, "Vui lòng chọn ngày bắt đầu sự kiện")
        pickDate(a, 2024, 2, 10)
        click(a, R.id.swThongBao)
        assertToast(a, "Vui lòng chọn thời gian thông báo")
        assertTrue(rows().isEmpty())
        assertFalse(a.isFinishing)
    }

    @Test
    fun editValidationsSaveNothing() {
        val e = store(ev("Giỗ", at(2024, 9, 17, 8, 15), 1, notice = false)).single()
        val a = sua(e)
        assertEquals("Chưa đặt", text(a, R.id.tvTimeRemind))
        // A name of only a space counts as empty.
        a.findViewById<EditText>(R.id.edName).setText(" ")
        assertToast(a, "Vui lòng nhập tên sự kiện")
        a.findViewById<EditText>(R.id.edName).setText("Giỗ 2")
        click(a, R.id.swThongBao)
        assertToast(a, "Vui lòng chọn thời gian thông báo")
        // Comparing toString shows that no field of the row changed.
        assertEquals(e.toString(), rows().single().toString())
        assertFalse(a.isFinishing)
    }

    @Test
    fun editPrefillsAndUpdatesSameRow() {
        val e = store(ev("Họp", at(2024, 9, 17, 8, 15), 2)).single()
        val a = sua(e)
        assertEquals(listOf("Họp", "mô tả", trungThu, "08:15", "Hàng tuần"),
            listOf(R.id.edName, R.id.edDescription, R.id.tvTime, R.id.tvTimeRemind, R.id.tvLoop).map { text(a, it) })
        assertTrue(a.findViewById<Switch>(R.id.swThongBao).isChecked)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvXoa).visibility)
        a.findViewById<EditText>(R.id.edName).setText("Họp lớp")
        saveAndWait(a)
        val r = rows().single()
        // The same tblId means the row was updated in place; fields that were not touched keep
        // their stored values.
        assertEquals(listOf(e.tblId, "Họp lớp", e.time, 2, true), listOf(r.tblId, r.name, r.time, r.loop, r.isNotice))
    }

    @Test
    fun deleteAsksThenDeletes() {
        val e = store(ev("Họp", at(2024, 9, 17, 8, 15), 1)).single()
        val a = sua(e)
        click(a, R.id.tvXoa)
        (frag<MFDialogFragment>(a, "xoa").dialog as AlertDialog).getButton(BUTTON_NEGATIVE).performClick(); idle()
        assertEquals(1, rows().size)
        assertFalse(a.isFinishing)
        click(a, R.id.tvXoa)
        (frag<MFDialogFragment>(a, "xoa").dialog as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        waitFor { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(rows().isEmpty())
    }

    @Test
    fun eventsListShowsSectionsAndNavigates() {
        // Anchors the week on today's Monday; sun is that week's Sunday.
        val mon = LocalDate().withDayOfWeek(DateTimeConstants.MONDAY)
        val sun = mon.plusDays(6)
        fun on(d: LocalDate, h: Int, min: Int) = at(d.year, d.monthOfYear, d.dayOfMonth, h, min)
        fun head(d: LocalDate) = Lunar.solar2Lunar(d.dayOfMonth, d.monthOfYear, d.year)
            .let { "${d.dayOfMonth} tháng ${d.monthOfYear} (${it[0]}, tháng ${it[1]} âm lịch)" }
        // Events are inserted out of time order and include a one-time event and a yearly one from
        // a year back, neither of which appears in the expected list.
        store(ev("Ăn sáng", on(sun, 9, 30), 1), ev("Họp", on(sun, 8, 15), 2), ev("Tết", on(mon, 7, 0), 4),
            ev("Một lần", on(mon, 6, 0), 0), ev("Năm ngoái", on(mon.minusYears(1), 7, 0), 4))
        val a = Robolectric.buildActivity(SuKienTuanActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Five items here are two day headers and three events.
        waitFor { list.adapter!!.itemCount == 5 }
        // Measuring and laying out makes the RecyclerView create its child views; the height fits
        // every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 4000)
        fun t(v: View, id: Int) = v.findViewById<TextView>(id)?.text?.toString()
        val shown = (0 until list.childCount).map { list.getChildAt(it) }
            .map { v -> t(v, R.id.tvDate)?.let { "$it|${t(v, R.id.tvThu)}" } ?: "${t(v, R.id.tvTime)} ${t(v, R.id.tvName)}" }
        // Days appear in date order and events within a day by time, so Họp at 08:15 comes before
        // Ăn sáng at 09:30.
        assertEquals(listOf("${head(mon)}|Monday", "07:00 Tết", "${head(sun)}|Sunday", "08:15 Họp", "09:30 Ăn sáng"), shown)
        val week = a.suKienTuanLiveData
        for ((i, label) in listOf(1 to "Sự kiện trong tháng", 2 to "Sự kiện trong năm")) {
            click(a, R.id.tvLoaiSuKien); choose(i)
            assertEquals(label, text(a, R.id.tvLoaiSuKien))
        }
        // Switching to the month or year list detaches the week LiveData.
        assertFalse(week.hasObservers())
        // Child 3 is the Họp row, after the Monday header, Tết and the Sunday header.
        list.getChildAt(3).performClick(); idle()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(SuaSuKienActivity::class.java.name, open.component!!.className)
        assertEquals("Họp", Gson().fromJson(open.getStringExtra("vannien"), SuKien::class.java).name)
        click(a, R.id.imvAddSuKien)
        assertEquals(TaoSuKienActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        click(a, R.id.imvBack)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun reminderAlarmNotifiesAndSchedulesNext() {
        // This main screen is created and destroyed before any rows exist.
        val gone = Robolectric.buildActivity(MainActivity::class.java).setup().destroy().get()
        val now = System.currentTimeMillis()
        val stored = store(ev("Uống thuốc", now + 3000, 1), ev("Tập thể dục", now + 3600000, 1),
            ev("Tắt nhắc", now + 1000, 1, notice = false), ev("Hàng tuần", now + 500, 2))
        repeat(10) { idle(); Thread.sleep(50) }
        // With no live main screen, the inserts schedule no alarm.
        assertEquals(null, shadowOf(gone.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val first = stored.first { it.name == "Uống thuốc" }
        val alarms = shadowOf(main.getSystemService(AlarmManager::class.java))
        waitFor { alarms.peekNextScheduledAlarm() != null }
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm fires at the start of the event's minute; for example, 08:15:42.300 triggers
        // at 08:15:00.000.
        assertEquals(first.time / 60000 * 60000, alarm.triggerAtMs)
        val fire = shadowOf(alarm.operation).savedIntent
        assertEquals(SuKienAlertBroadcastReceiver::class.java.name, fire.component!!.className)
        assertEquals(first.toString(), fire.getStringExtra("vannien"))
        // Waits until the event time has passed before delivering the alarm.
        while (System.currentTimeMillis() <= first.time) Thread.sleep(50)
        val app = RuntimeEnvironment.getApplication()
        SuKienAlertBroadcastReceiver().onReceive(app, fire)
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Uống thuốc", n.extras.getString(Notification.EXTRA_TEXT))
        // The notification's content intent opens the edit screen for the same event.
        val open = shadowOf(n.contentIntent).savedIntents.last()
        assertEquals("Uống thuốc", text(Robolectric.buildActivity(SuaSuKienActivity::class.java, open).setup().get(), R.id.edName))
        val next = shadowOf(app.getSystemService(AlarmManager::class.java))
        // After handling the alarm, the next one is scheduled after the fired time and carries Tập
        // thể dục.
        waitFor { next.peekNextScheduledAlarm()?.triggerAtMs?.let { it > first.time } == true }
        assertTrue(shadowOf(next.peekNextScheduledAlarm()!!.operation).savedIntent.getStringExtra("vannien")!!.contains("Tập thể dục"))
    }

    @Test
    fun increaTimeMovesPastRepeatsForward() {
        // past is 10 days and 3 hours ago.
        val past = Calendar.getInstance().apply { add(Calendar.DATE, -10); add(Calendar.HOUR_OF_DAY, -3) }
        fun moved(loop: Int, t: Long) = EventUtil.increaTime(ev("x", t, loop)).time
        fun plus(field: Int, n: Int) = (past.clone() as Calendar).apply { add(field, n) }.timeInMillis
        assertEquals(past.timeInMillis, moved(0, past.timeInMillis))
        // The time moves forward by whole steps until it is in the future: 10 days still leaves it
        // 3 hours in the past, so daily moves 11 days, and weekly needs two weeks.
        assertEquals(plus(Calendar.DATE, 11), moved(1, past.timeInMillis))
        assertEquals(plus(Calendar.WEEK_OF_YEAR, 2), moved(2, past.timeInMillis))
        assertEquals(plus(Calendar.MONTH, 1), moved(3, past.timeInMillis))
        assertEquals(plus(Calendar.YEAR, 1), moved(4, past.timeInMillis))
        val future = System.currentTimeMillis() + 3600000
        // A time already in the future is returned unchanged for every loop code.
        for (loop in 0..4) assertEquals(future, moved(loop, future))
    }
}
