/*
 * Exercises the main screen under the test runner: the calendar strip and month grid, the details
 * of the picked day, the holiday and event list, weather fetched from a local StubServer, and the
 * city search screen. HostGeocoder is shadowed so each test sets the place name that a location
 * resolves to. Activities are launched, waited on until the splash hides, and then driven by
 * clicks. Asynchronous results are awaited by polling with the main looper idled, or by running
 * work on the app's disk executor and waiting for it. The companion holds these helpers, so other
 * tests can share the same setup.
 */
package com.zenvera.lich.vannien

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.calendarlibrary.utils.Lunar
import com.zenvera.lich.vannien.activity.MainActivity
import com.zenvera.lich.vannien.activity.SearchLocationActivity
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Prefs
import com.zenvera.lich.vannien.database.AppExecutors
import com.zenvera.lich.vannien.model.SuKien
import com.zenvera.lich.vannien.model.ThanhPho
import com.zenvera.lich.vannien.start.HostGeocoder
import io.reactivex.disposables.Disposable
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.net.BindException
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGeocoder::class])
class MainScreenTest {
    private val app get() = MyAppication.getInstance()!!

    @Before
    fun setUp() = setUpApp()

    @Test
    fun startShowsTodayInCalendarDetailsAndCityPicture() {
        val a = launch()
        val today = LocalDate.now()
        val l = Lunar.solar2Lunar(today.dayOfMonth, today.monthOfYear, today.year)
        assertTrue(app.lsCitys.size == 20 && app.lsCitys.any { it.name == "Đà Nẵng" && it.id == 1583992L })
        // Child 0 of a day cell is the solar day and child 1 is the lunar day.
        val cell = a.findViewById<View>(R.id.calendarView).findViewWithTag<ViewGroup>(today)
        assertEquals("${today.dayOfMonth}", (cell.getChildAt(0) as TextView).text)
        // The lunar line shows day/month only on the 1st and 15th; other days show the day alone.
        assertEquals(if (l[0] == 1 || l[0] == 15) "${l[0]}/${l[1]}" else "${l[0]}", (cell.getChildAt(1) as TextView).text)
        assertEquals("Tháng ${today.monthOfYear} năm ${today.year}", text(a, R.id.tvMonth))
        checkDetails(a, today)
        // The city picture loads asynchronously, so the test waits for a drawable.
        waitFor { a.findViewById<ImageView>(R.id.imvCity).drawable != null }
    }

    @Test
    fun pickedDayShowsDetailsAndHolidays() {
        // Builds a yearly event (loop 4) whose time is the day plus 36,000,000 ms, that is 10:00
        // local.
        fun yearly(n: String, d: LocalDate) = SuKien().apply { name = n; loop = 4; time = d.toDate().time + 36000000; date = Define.sdf.format(d.toDate()) }
        disk { app.mDb!!.suKienDao().run { insertSuKien(yearly("Giỗ", LocalDate(2020, 9, 2))); insertSuKien(yearly("Sinh nhật", LocalDate.now().minusYears(1))) } }
        val gate = CountDownLatch(1)
        // Holds the disk executor busy while the activity launches, so its database reads only run
        // after launch returns; the list must still fill once the latch is released.
        AppExecutors.getInstance().diskIO().execute { gate.await() }
        val a = launch()
        gate.countDown()
        val list = a.findViewById<RecyclerView>(R.id.mRecyclerViewSuKien)
        val shown = { (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.tv_item)).text.toString() } }
        // A yearly event from a year ago shows on today's date.
        waitFor { "- Sinh nhật" in shown() }
        val sep2 = LocalDate(LocalDate.now().year, 9, 2)
        pick(a, sep2)
        checkDetails(a, sep2)
        // The Quốc Khánh holiday comes before the user event, and Giỗ from 2020 recurs yearly.
        waitFor { shown() == listOf("- Ngày Quốc Khánh.", "- Giỗ") }
        assertEquals(listOf("Ngày Quốc Khánh.", "Giỗ"), a.listSuKiens.map { it.name })
        val kind = { d: LocalDate -> Lunar.ngayHoangDao(d.dayOfMonth, d.monthOfYear, d.year) }
        // Picks the first later day of the other hoàng đạo kind, so both text and colour branches
        // get checked.
        val other = generateSequence(sep2.plusDays(1)) { it.plusDays(1) }.first { kind(it) != kind(sep2) }
        pick(a, other)
        checkDetails(a, other)
        assertFalse(a.listSuKiens.any { it.name == "Ngày Quốc Khánh." })
        val trungThu = generateSequence(LocalDate.now().minusYears(1).plusDays(1)) { it.plusDays(1) }
            .first { d -> Lunar.solar2Lunar(d.dayOfMonth, d.monthOfYear, d.year).let { it[0] == 15 && it[1] == 8 && it[3] == 0 } }
        pick(a, trungThu)
        checkDetails(a, trungThu)
        assertTrue(a.listSuKiens.any { it.name == "Tết Trung Thu." })
    }

    @Test
    fun calendarTogglesMovesAndMarksEventDays() {
        val a = launch()
        val cal = a.findViewById<ViewGroup>(R.id.calendarView)
        val today = LocalDate.now()
        // The calendar has two children besides its week rows, so the count minus 2 is the number
        // of rows: one in the starting week view.
        assertEquals(1, cal.childCount - 2)
        a.findViewById<View>(R.id.imvLichThang).performClick()
        idle()
        val first = today.withDayOfMonth(1)
        // Rows are the 1st's offset from Monday plus the days in the month, rounded up to whole
        // weeks; September 2024 starts on a Sunday, giving (6 + 30 + 6) / 7 = 6.
        assertEquals((first.dayOfWeek - 1 + first.dayOfMonth().maximumValue + 6) / 7, cal.childCount - 2)
        assertNotNull(cal.findViewWithTag(first.dayOfMonth().withMaximumValue()))
        cal.findViewWithTag<View>("next").performClick()
        idle()
        val next = first.plusMonths(1)
        assertEquals("Tháng ${next.monthOfYear} năm ${next.year}", text(a, R.id.tvMonth))
        cal.findViewWithTag<View>("prev").performClick()
        idle()
        assertEquals("Tháng ${today.monthOfYear} năm ${today.year}", text(a, R.id.tvMonth))

        val ev = SuKien().apply { name = "Họp"; time = today.toDate().time + 36000000; date = Define.sdf.format(today.toDate()) }
        disk { app.mDb!!.suKienDao().insertSuKien(ev) }
        val marked = { (cal.findViewWithTag<ViewGroup>(today)).let { c -> (0 until c.childCount).any { c.getChildAt(it).contentDescription == "event" } } }
        // Inserting straight into the table does not refresh the marks.
        assertFalse(marked())
        a.findViewById<View>(R.id.imvAddSuKien).performClick()
        val gate = CountDownLatch(1)
        // The gate keeps the reload queued until the OK result has been delivered; disk {} then
        // waits for it, and idleFor runs the delayed redraw.
        AppExecutors.getInstance().diskIO().execute { gate.await() }
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, Intent())
        gate.countDown()
        disk {}
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(marked())
    }

    @Test
    fun weatherByIpLocationFillsRowForTodayAndPickedDay() {
        val a = launch(online = true)
        waitFor { text(a, R.id.tvLocation).endsWith("°C") && a.listThoiTiet.isNotEmpty() }
        val now = a.thoiTietToDay!!
        assertEquals("Hà Nội: ${now.main!!.temp!!.toInt()}°C", text(a, R.id.tvLocation))
        val desc = a.findViewById<TextView>(R.id.tvTrangThaiThoiTiet)
        assertTrue(desc.visibility == View.VISIBLE && desc.text.isNotEmpty() && desc.text == now.weather!![0].description)
        assertEquals(now.toString(), a.listThoiTiet[0].toString())
        // The first weather row is the current reading, labelled "Hiện tại".
        assertEquals("Hiện tại", hour(a, 0))
        val rest = a.listThoiTiet.drop(1)
        val todays = a.thoiTietFiveDay!!.list!!.filter { LocalDate.fromDateFields(it!!.dT) == LocalDate.now() }
        // The remaining rows are today's forecast entries, minus those already past.
        assertTrue(todays.containsAll(rest) && todays.all { it in rest || it!!.dT!!.time < System.currentTimeMillis() })
        val tomorrow = LocalDate.now().plusDays(1)
        pick(a, tomorrow)
        // For another day, only that day's entries are shown, starting at "0h".
        assertEquals(8, a.listThoiTiet.size)
        assertTrue(a.listThoiTiet.all { LocalDate.fromDateFields(it.dT) == tomorrow })
        assertEquals("0h", hour(a, 0))

        a.wCurrentLatLon = "now"
        a.getResponse("now", """{"main":{"temp":20.4}}""")
        // toInt truncates 20.4 to 20, and a reply with no description, or an empty one, hides the
        // status line.
        assertTrue(text(a, R.id.tvLocation) == "Hà Nội: 20°C" && desc.visibility == View.GONE)
        a.wCurrentCityID = "city"
        a.getResponse("city", """{"main":{"temp":21},"weather":[]}""")
        assertTrue(text(a, R.id.tvLocation) == "Hà Nội: 21°C" && desc.visibility == View.GONE)

        // The rotation timer is private, so it is read by reflection.
        val timer = MainActivity::class.java.getDeclaredField("timer").apply { isAccessible = true }
        val rotation = timer.get(a) as Disposable
        // With no addresses the place name is empty, so the text starts with ": ".
        HostGeocoder.addresses = emptyList()
        a.getResponse(Define.IP_LOCATION_API, """{"lat":21.03,"lon":105.85}""")
        // An IP location reply disposes the running timer and starts a new one.
        assertTrue(rotation.isDisposed && !(timer.get(a) as Disposable).isDisposed)
        waitFor { text(a, R.id.tvLocation).let { it.startsWith(": ") && it.endsWith("°C") } }
    }

    @Test
    fun chosenCityWeatherByIdCurrentLocationAndClose() {
        val a = launch(online = true)
        waitFor { text(a, R.id.tvLocation).startsWith("Hà Nội: ") }
        var s = openSearch(a)
        val edt = s.findViewById<AutoCompleteTextView>(R.id.edtInputSearch)
        offer(edt, "đà").let { edt.onItemClickListener.onItemClick(null, null, it.indexOfFirst { c -> c == "Đà Nẵng" }, 0) }
        val list = s.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The list now holds the current place and the added city.
        waitFor { list.adapter!!.itemCount == 2 }
        assertEquals("Đà Nẵng", (row(list, 1).findViewById<TextView>(R.id.tv_item)).text.toString())
        row(list, 1).performClick()
        // Selecting a row turns the close button into "Chọn".
        assertEquals("Chọn", text(s, R.id.tvClose))
        s.findViewById<View>(R.id.tvClose).performClick()
        val result = shadowOf(s).resultIntent
        assertTrue(shadowOf(s).resultCode == Activity.RESULT_OK && s.isFinishing)
        assertEquals(1583992L, JSONObject(result.getStringExtra(Define.DATA_PICK_LOCATION)!!).getLong("id"))
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, result)
        waitFor { text(a, R.id.tvLocation).startsWith("Đà Nẵng: ") && text(a, R.id.tvLocation).endsWith("°C") }
        assertTrue(a.wCurrentCityID.contains("id=1583992"))

        s = openSearch(a)
        waitFor { s.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount == 2 }
        // Row 0 is the current place, so picking it switches back to Hà Nội.
        row(s.findViewById(R.id.mRecyclerView), 0).performClick()
        s.findViewById<View>(R.id.tvClose).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, Activity.RESULT_OK, shadowOf(s).resultIntent)
        waitFor { text(a, R.id.tvLocation).startsWith("Hà Nội: ") && text(a, R.id.tvLocation).endsWith("°C") }

        s = openSearch(a)
        s.findViewById<View>(R.id.tvClose).performClick()
        // Closing without a selection finishes without RESULT_OK.
        assertTrue(shadowOf(s).resultCode != Activity.RESULT_OK && s.isFinishing)
    }

    @Test
    fun cityFilterIgnoresCaseAndRefusesListedCity() {
        val s = openSearch(launch())
        val edt = s.findViewById<AutoCompleteTextView>(R.id.edtInputSearch)
        // Matching ignores case: "lạt" finds "Đà Lạt".
        assertEquals(listOf("Đà Lạt"), offer(edt, "lạt"))
        assertEquals(listOf("Hà Nội"), offer(edt, "Hà"))
        edt.onItemClickListener.onItemClick(null, null, 0, 0)
        val list = s.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 2 }
        // Offering a city already in the list is refused with a toast, the field is cleared, and
        // the list stays at two.
        offer(edt, "hà")
        edt.onItemClickListener.onItemClick(null, null, 0, 0)
        disk {}
        idle()
        assertEquals("Vui lòng nhập từ khóa khác", ShadowToast.getTextOfLatestToast())
        assertEquals("", edt.text.toString())
        assertEquals(2, list.adapter!!.itemCount)
    }

    private fun openSearch(a: MainActivity): SearchLocationActivity {
        a.findViewById<View>(R.id.layoutLocation).performClick()
        // Peeking leaves the intent queued, so a later nextStartedActivity can pair it with the
        // result.
        val i = shadowOf(a).peekNextStartedActivity()
        assertEquals(SearchLocationActivity::class.java.name, i.component!!.className)
        return Robolectric.buildActivity(SearchLocationActivity::class.java, i).setup().get()
    }

    private fun offer(edt: AutoCompleteTextView, typed: String): List<String> {
        edt.setText(typed)
        // Filtering runs asynchronously, so this waits for suggestions before reading them.
        waitFor { edt.adapter.count > 0 }
        return (0 until edt.adapter.count).map { (edt.adapter.getItem(it) as ThanhPho).name!! }
    }

    /**
     * Rebuilds every detail text from Lunar for date d; the can and chi arrays are indexed 0 day,
     * 1 month, 2 year, and names are separated by a tab.
     */
    private fun checkDetails(a: MainActivity, d: LocalDate) {
        val (dd, mm, yy) = Triple(d.dayOfMonth, d.monthOfYear, d.year)
        val l = Lunar.solar2Lunar(dd, mm, yy)
        val can = Lunar.can(dd, mm, yy)
        val chi = Lunar.chi(dd, mm, yy)
        assertEquals(d.dayOfWeek().getAsText(Locale.getDefault()), text(a, R.id.tvChooseWeekDay))
        assertEquals("$dd", text(a, R.id.tvChooseDay))
        assertEquals("${l[0]}", text(a, R.id.tvLunarNgay))
        assertEquals("Tháng ${l[1]}", text(a, R.id.tvLunarThang))
        assertEquals("Năm ${Lunar.CAN[can[2]]}\t${Lunar.CHI[chi[2]]}", text(a, R.id.tvLunarNam))
        assertEquals("Tháng ${Lunar.CAN[can[1]]}\t${Lunar.CHI[chi[1]]}", text(a, R.id.tvLunarThangCanChi))
        assertEquals("Ngày ${Lunar.CAN[can[0]]}\t${Lunar.CHI[chi[0]]}", text(a, R.id.tvLunarNgayCanChi))
        assertEquals("Sao ${Lunar.SAO[Lunar.nhiThapBatTu(dd, mm, yy)]}", text(a, R.id.tvSao))
        assertEquals("Tiết ${Lunar.TIETKHI[Lunar.tietKhi(dd, mm, yy)]}", text(a, R.id.tvTiet))
        val gio = Lunar.gioHoangDao(dd, mm, yy).joinToString(", ") { "${Lunar.CHI[it]} (${Lunar.GIO[it]})" }
        assertEquals("Giờ hoàng đạo: $gio", text(a, R.id.tvGioHoangDao))
        val hd = Lunar.ngayHoangDao(dd, mm, yy) == 1
        val tv = a.findViewById<TextView>(R.id.tvNgayHoangDao)
        assertEquals(if (hd) "Ngày hoàng đạo" else "Ngày hắc đạo", tv.text.toString())
        assertEquals(Color.parseColor(if (hd) "#FFA500" else "#9B9B9B"), tv.currentTextColor)
    }

    private fun pick(a: MainActivity, d: LocalDate) {
        val cal = a.findViewById<ViewGroup>(R.id.calendarView)
        // Pages at most 80 times before giving up with an AssertionError.
        repeat(80) {
            val cell = cal.findViewWithTag<View>(d)
            if (cell != null) {
                cell.performClick()
                idle()
                return
            }
            // Child 2 is the first week row, and its first cell's date tells which way to page.
            val shown = (cal.getChildAt(2) as ViewGroup).getChildAt(0).tag as LocalDate
            cal.findViewWithTag<View>(if (d.isBefore(shown)) "prev" else "next").performClick()
        }
        throw AssertionError("no cell for $d")
    }

    private fun hour(a: MainActivity, i: Int) = row(a.findViewById(R.id.mRecyclerViewThoiTiet), i).findViewById<TextView>(R.id.tvHour).text.toString()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    companion object {
        fun setUpApp() {
            disk { MyAppication.getInstance()!!.mDb!!.clearAllTables() }
            HostGeocoder.addresses = listOf(Address(Locale("vi", "VN")).apply { adminArea = "Hà Nội" })
        }

        fun launch(online: Boolean = false): MainActivity {
            if (online) {
                // The system property makes the server start at most once per JVM, and it is set
                // even when binding fails.
                if (System.getProperty("test.stubs.up") == null) {
                    try {
                        StubServer.start(80)
                    } catch (e: BindException) {
                    }
                    System.setProperty("test.stubs.up", "1")
                }
                // Points the weather source at the local server.
                Prefs.setValue(MyAppication.getInstance()!!, Prefs.PREF_ABI_NGUON, "http://localhost/")
            }
            val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor { a.findViewById<View>(R.id.imvSplash).visibility == View.GONE }
            return a
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun waitFor(cond: () -> Boolean) {
            // Allows 20 s and idles before each check, so work already posted is seen at once.
            val end = System.currentTimeMillis() + 20000
            while (true) {
                idle()
                if (cond()) return
                assertTrue("timed out", System.currentTimeMillis() < end)
                Thread.sleep(50)
            }
        }

        fun disk(block: () -> Unit) {
            val done = CountDownLatch(1)
            // finally releases the latch even if block throws, although the exception stays on the
            // executor thread; the assert only checks that the block finished within 10 s.
            AppExecutors.getInstance().diskIO().execute { try { block() } finally { done.countDown() } }
            assertTrue(done.await(10, TimeUnit.SECONDS))
        }

        fun row(list: RecyclerView, i: Int): View {
            // Lays the list out large enough that findViewByPosition can return the row; the !!
            // fails if the position is off screen.
            list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 4000, 4000)
            return list.layoutManager!!.findViewByPosition(i)!!
        }
    }
}
