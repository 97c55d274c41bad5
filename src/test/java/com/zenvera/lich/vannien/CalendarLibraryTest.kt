/*
 * Checks the calendar library against fixed dates: the solar-to-lunar conversion and its can/chi,
 * sao, tiết khí and hoàng đạo lookups, the same-day checks on java.util.Date, the CalendarManager
 * that builds week and month lists of days, the LunarCalendarView that renders them, and the
 * holiday lookups. Dates are written as ISO strings, parsed to joda LocalDate, and split into the
 * (day, month, year) order that the Lunar functions take. View checks find day cells by their
 * LocalDate tag and find event marks by a contentDescription of "event".
 */
package com.zenvera.lich.vannien

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.calendarlibrary.LunarCalendarView
import com.android.calendarlibrary.listener.OnDateSelect
import com.android.calendarlibrary.listener.OnMonthChangeListener
import com.android.calendarlibrary.manager.CalendarManager
import com.android.calendarlibrary.manager.CalendarManager.State
import com.android.calendarlibrary.utils.Lunar
import com.android.calendarlibrary.utils.NgayLeUtils
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CalendarLibraryTest {

    private fun d(s: String) = LocalDate.parse(s)
    /**
     * Splits an ISO date into day, 1-based month and year, in that order, and passes them to f.
     */
    private fun <T> on(s: String, f: (Int, Int, Int) -> T) = d(s).let { f(it.dayOfMonth, it.monthOfYear, it.year) }
    /**
     * The result is [lunar day, lunar month, lunar year, leap flag], and the flag is 1 inside a
     * leap month.
     */
    private fun lunar(s: String) = on(s, Lunar::solar2Lunar)
    /**
     * Walks the tree depth first in child order and stops at a view tagged with a LocalDate, so a
     * cell's own children are never searched and the list runs from the grid's first day to its
     * last.
     */
    private fun cells(v: View): List<ViewGroup> = when {
        v.tag is LocalDate -> listOf(v as ViewGroup)
        v is ViewGroup -> (0 until v.childCount).flatMap { cells(v.getChildAt(it)) }
        else -> emptyList()
    }
    /**
     * single throws unless exactly one cell carries that date.
     */
    private fun cell(v: View, s: String) = cells(v).single { it.tag == d(s) }
    private fun texts(c: ViewGroup) = (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<TextView>().map { it.text.toString() }
    private fun hasEvent(c: ViewGroup) = (0 until c.childCount).any { c.getChildAt(it).contentDescription == "event" }

    @Test // Tết of several years (2007 differs from UTC+8), leap months and Trung Thu as published
    fun solar2Lunar_knownDates() {
        for (s in listOf("2020-01-25", "2022-02-01", "2024-02-10", "2025-01-29", "2007-02-17")) {
            assertArrayEquals(s, intArrayOf(1, 1, d(s).year, 0), lunar(s))
        }
        // The day before Tết still belongs to the previous lunar year.
        assertArrayEquals(intArrayOf(30, 12, 2023, 0), lunar("2024-02-09"))
        assertArrayEquals(intArrayOf(1, 4, 2020, 1), lunar("2020-05-23"))
        assertArrayEquals(intArrayOf(1, 2, 2023, 1), lunar("2023-03-22"))
        assertArrayEquals(intArrayOf(15, 8, 2024, 0), lunar("2024-09-17"))
    }

    @Test // can/chi of day, lunar month and lunar year, year changing at Tết
    fun canChi_dayMonthYear() {
        // can and chi each return indexes in the order day, month, year, and zip pairs them into
        // names in that same order.
        val canChi = { s: String -> on(s, Lunar::can).zip(on(s, Lunar::chi)) { a, b -> Lunar.CAN[a] + " " + Lunar.CHI[b] } }
        assertEquals(listOf("Giáp Thìn", "Bính Dần", "Giáp Thìn"), canChi("2024-02-10"))
        assertEquals(listOf("Quý Mão", "Ất Sửu", "Quý Mão"), canChi("2024-02-09"))
        // drop(1) skips the day pair, so only the month and year are compared.
        assertEquals(listOf("Mậu Dần", "Ất Tỵ"), canChi("2025-01-29").drop(1))
    }

    @Test // sao follows the weekday (Giác on Thursday), Giáp Tý Sunday is Hư; tiết khí from its first day
    fun saoAndTietKhi() {
        val sao = { s: String -> on(s, Lunar::nhiThapBatTu) }
        assertEquals("Hư", Lunar.SAO[sao("2024-10-27")])
        for (i in 0..27) {
            val day = d("2024-10-27").plusDays(i)
            // Joda numbers Monday 1 to Sunday 7, so Sunday 2024-10-27 gives (7 + 3) % 7 = 3 and a
            // Thursday gives 0. The 28 days cover one full round of the sao.
            assertEquals((day.dayOfWeek + 3) % 7, sao(day.toString()) % 7)
        }
        val tk = { s: String -> Lunar.TIETKHI[on(s, Lunar::tietKhi)] }
        // A term starts on its first day, so the day before still shows the previous term.
        assertEquals(listOf("Đại tuyết", "Đông chí"), listOf(tk("2024-12-20"), tk("2024-12-21")))
        assertEquals(listOf("Đại hàn", "Lập xuân"), listOf(tk("2024-02-03"), tk("2024-02-04")))
    }

    @Test // six hoàng đạo hours: Thìn day Dần Thìn Tỵ Thân Dậu Hợi; Tý day Tý Sửu Mão Ngọ Thân Dậu
    fun gioHoangDao_sixHours() {
        // The result is six chi indexes in ascending order, with 0 for Tý. Here 2024-02-10 is a
        // Thìn day and 2024-10-27 is a Tý day.
        assertArrayEquals(intArrayOf(2, 4, 5, 8, 9, 11), Lunar.gioHoangDao(10, 2, 2024))
        assertArrayEquals(intArrayOf(0, 1, 3, 6, 8, 9), Lunar.gioHoangDao(27, 10, 2024))
    }

    @Test // month 1: Tý day hoàng đạo, Ngọ hắc đạo; month 8: Dần hoàng đạo, Thân hắc đạo
    fun ngayHoangDao_byLunarMonth() {
        // 1 means hoàng đạo and 0 means hắc đạo. The first two dates fall in lunar month 1 and the
        // last two in lunar month 8.
        assertEquals(listOf(1, 0, 1, 0), listOf("2024-02-18", "2024-02-12", "2024-09-11", "2024-09-17")
                .map { on(it, Lunar::ngayHoangDao) })
    }

    @Test // same calendar day, not yet past, null gives false
    fun checkDate_andHourToDay() {
        val now = Date()
        // Builds today at the given time in the default time zone.
        val at = { h: Int, m: Int, s: Int, ms: Int -> Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, s); set(Calendar.MILLISECOND, ms) }.time }
        val start = at(0, 0, 0, 0)
        val end = at(23, 59, 59, 999)
        assertTrue(Lunar.checkDate(start, end))
        assertFalse(Lunar.checkDate(now, Date(start.time - 1)))
        assertFalse(Lunar.checkDate(null, now))
        assertFalse(Lunar.checkDate(now, null))
        // checkHourToDay holds only when the second time is on the first's day and not before it:
        // the start of day is already past, and one millisecond after the end is tomorrow.
        assertTrue(Lunar.checkHourToDay(now, end))
        assertFalse(Lunar.checkHourToDay(now, start))
        assertFalse(Lunar.checkHourToDay(null, end))
        assertFalse(Lunar.checkHourToDay(now, Date(end.time + 1)))
    }

    @Test // out of min..max disabled, other months' days not current, weeks Monday first
    fun manager_daysFlags() {
        // The arguments are selected day, state, min and max. September 2024 starts on a Sunday
        // and ends on a Monday, so the Monday-first grid spans 2024-08-26 to 2024-10-06, which is
        // 42 days.
        val days = CalendarManager(d("2024-09-17"), State.MONTH, d("2024-09-05"), d("2024-09-20")).days
        assertEquals(d("2024-08-26"), days.first().date)
        assertEquals(d("2024-10-06"), days.last().date)
        val byDate = days.associateBy { it.date.toString() }
        // Both bounds are inclusive.
        assertEquals(listOf(false, true, true, false), listOf("2024-09-04", "2024-09-05", "2024-09-20", "2024-09-21").map { byDate.getValue(it).isEnabled })
        assertEquals(listOf(false, true, true, false), listOf("2024-08-31", "2024-09-01", "2024-09-30", "2024-10-01").map { byDate.getValue(it).isCurrent })
        assertEquals(listOf("2024-09-17"), days.filter { it.isSelected }.map { it.date.toString() })
    }

    @Test // prev/next move one unit, refuse past min..max, listener gets new month and a date in it
    fun manager_prevNext() {
        val m = CalendarManager(d("2024-09-17"), State.MONTH, d("2024-08-10"), d("2024-10-05"))
        val told = mutableListOf<Pair<String, LocalDate>>()
        m.setMonthChangeListener(OnMonthChangeListener { month, date -> told.add(month to date) })
        // With max 2024-10-05, October can be reached but November is refused; likewise min
        // 2024-08-10 allows August but not July. Refused moves return false and do not notify,
        // which is why the listener is told three times.
        assertTrue(m.next())
        assertEquals("10 năm 2024" to 10, told.last().let { it.first to it.second.monthOfYear })
        assertFalse(m.next())
        assertTrue(m.prev())
        // The listener's label has no leading "Tháng", and returning to the selected month passes
        // the selected day.
        assertEquals("9 năm 2024" to d("2024-09-17"), told.last())
        assertTrue(m.prev())
        assertFalse(m.prev())
        assertEquals(3, told.size)
        assertEquals("Tháng 8 năm 2024", m.headerText)
    }

    @Test // toggleView switches month <-> week around the selected day, a week unit is 7 days
    fun manager_toggleView() {
        val m = CalendarManager(d("2024-09-17"), State.MONTH, null, null)
        m.toggleView()
        assertEquals(State.WEEK, m.state)
        // 2024-09-17 is a Tuesday, so its week runs from Monday the 16th to Sunday the 22nd.
        assertEquals((16..22).map { d("2024-09-$it") }, m.days.map { it.date })
        assertTrue(m.days.all { it.isCurrent })
        m.next()
        assertEquals(d("2024-09-23"), m.days.first().date)
        m.toggleView()
        assertEquals(State.MONTH, m.state)
        assertEquals(42, m.days.size)
    }

    @Test // 7-column grid with solar+lunar text and event marks; tap selects; prev/next controls
    fun lunarCalendarView_gridAndTaps() {
        val view = LunarCalendarView(RuntimeEnvironment.getApplication())
        val m = CalendarManager(d("2024-09-10"), State.MONTH, d("2024-09-05"), d("2024-10-31"))
        view.init(m)
        view.showLunarDay(true)
        // Only the keys of this object mark event days; the value is not checked.
        view.arrayData = JSONObject().put("2024-09-17", "x")
        view.populateLayout()
        // Only children that hold date cells count as week rows.
        val weeks = (0 until view.childCount).map { view.getChildAt(it) }.filter { cells(it).isNotEmpty() }
        assertEquals(6, weeks.size)
        assertTrue(weeks.all { (it as ViewGroup).childCount == 7 && cells(it).size == 7 })
        // 2024-09-17 is lunar 15/8, and on the 15th the lunar line shows day/month.
        assertEquals(listOf("17", "15/8"), texts(cell(view, "2024-09-17")))
        assertTrue(hasEvent(cell(view, "2024-09-17")))
        assertFalse(hasEvent(cell(view, "2024-09-18")))
        val picked = mutableListOf<LocalDate>()
        view.setDateSelectListener(OnDateSelect { picked.add(it) })
        // 2024-09-04 is before min, so this click neither selects the day nor calls the listener.
        cell(view, "2024-09-04").performClick()
        cell(view, "2024-09-20").performClick()
        assertEquals(listOf(d("2024-09-20")), picked)
        assertEquals(d("2024-09-20"), m.selectedDay)
        view.findViewWithTag<View>("next").performClick()
        // October 2024 runs Tuesday to Thursday, so its grid spans 2024-09-30 to 2024-11-03.
        assertEquals(d("2024-09-30") to d("2024-11-03"), cells(view).let { it.first().tag to it.last().tag })
        view.findViewWithTag<View>("prev").performClick()
        assertEquals(d("2024-08-26"), cells(view).first().tag)
    }

    @Test // holiday lookups: solar 2/9, lunar 15/8, a plain day has none
    fun ngayLe_lookups() {
        // Holiday names keep a trailing period, and the lunar lookup takes a solar date and
        // matches its lunar day.
        assertEquals("Ngày Quốc Khánh.", NgayLeUtils.layNgayLeDuongLich(d("2024-09-02")).name)
        assertEquals("Tết Trung Thu.", NgayLeUtils.layNgayLeAmLich(d("2024-09-17")).name)
        assertNull(NgayLeUtils.layNgayLeDuongLich(d("2024-09-18")))
        assertNull(NgayLeUtils.layNgayLeAmLich(d("2024-09-18")))
    }
}
