/*
 * main starts StubServer on port 80, runs this class through JUnitCore, prints each failure's
 * trace, stops the server and exits with 0 on success, else 1. start() sets the Prefs value and
 * HostGeocoder's shared list before setup() drives MainActivity through its lifecycle. It then
 * pumps the main looper until the screen looks loaded or 30 s pass, and prints the texts and list
 * rows shown.
 */
package com.zenvera.lich.vannien.start

import android.location.Address
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.activity.MainActivity
import com.zenvera.lich.vannien.common.Prefs
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.net.URL
import java.util.Locale
import kotlin.system.exitProcess

/**
 * The start: Robolectric is the app's host here. This does the host's part (the stand-in
 * services on this machine, the ad-source setting, the geocoder's answer), launches MainActivity
 * as Android would, lets its loading finish and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGeocoder::class])
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Prefs.setValue(app, Prefs.PREF_ABI_NGUON, "http://localhost/")
        // A blocking fetch; a network or JSON error throws, and JUnit records a failure before any
        // activity exists.
        val place = JSONObject(URL("http://ip-api.com/json").readText())
        val address = Address(Locale("vi", "VN"))
        address.adminArea = place.getString("regionName")
        address.latitude = place.getDouble("lat")
        address.longitude = place.getDouble("lon")
        // addresses lives in a companion, so every Geocoder in the process gets this one-element
        // list.
        HostGeocoder.addresses = listOf(address)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val location = activity.findViewById<TextView>(R.id.tvLocation)
        val weather = activity.findViewById<RecyclerView>(R.id.mRecyclerViewThoiTiet)
        val end = System.currentTimeMillis() + 30000
        // Loops while any of three signs is missing: °C in the location text, at least one weather
        // item, the splash hidden. After 30000 ms it stops anyway and prints what is there, and
        // adapter!! throws if no adapter is set yet.
        while (System.currentTimeMillis() < end &&
                (!location.text.contains("°C") || weather.adapter!!.itemCount == 0 || activity.findViewById<View>(R.id.imvSplash).visibility == View.VISIBLE)) {
            // idle() runs tasks queued on the paused main looper, and the sleep lets other threads
            // post results, so a screen ready after 2 s takes about 20 passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle()

        fun text(id: Int) = activity.findViewById<TextView>(id).text
        println("== ${text(R.id.tvMonth)}")
        println("${text(R.id.tvChooseWeekDay)} ${text(R.id.tvChooseDay)} | âm lịch ${text(R.id.tvLunarNgay)} ${text(R.id.tvLunarThang)}")
        println("${text(R.id.tvLunarNam)} | ${text(R.id.tvLunarThangCanChi)} | ${text(R.id.tvLunarNgayCanChi)}")
        println("${text(R.id.tvSao)} | ${text(R.id.tvTiet)} | ${text(R.id.tvNgayHoangDao)}")
        println(text(R.id.tvGioHoangDao))
        println("${text(R.id.tvLocation)} - ${text(R.id.tvTrangThaiThoiTiet)}")
        println("Thời tiết: " + rows(weather).joinToString("  "))
        println("Sự kiện: " + rows(activity.findViewById(R.id.mRecyclerViewSuKien)).joinToString("  "))
    }

    /**
     * RecyclerView makes child rows only on layout, so this lays the list out at 4000 by 400 px
     * and reads just the rows that fit, joining whichever of the three ids each row has.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 4000, 400)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            listOf(R.id.tvHour, R.id.tvDegree, R.id.tv_item).mapNotNull { row.findViewById<TextView>(it)?.text }.joinToString(" ")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer.start(80)
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
