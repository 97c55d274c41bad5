/*
 * Robolectric tests of the app's network requests and ad handling, run with HostGeocoder as a
 * shadow. Each test opens MainActivity through the shared launch helper, or builds
 * SuKienTuanActivity directly. It then drives API requests, clicks and ad listener callbacks, and
 * checks the outcome in four places: log lines under the tag vannien, view visibility, Prefs
 * values and the application's initAds flag. Asynchronous results are awaited with waitFor on a
 * log line. Click counts and times are written to Prefs before the callbacks, so each case starts
 * from a known state.
 */
package com.zenvera.lich.vannien

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.sun.net.httpserver.HttpServer
import com.zenvera.lich.vannien.MainScreenTest.Companion.idle
import com.zenvera.lich.vannien.MainScreenTest.Companion.launch
import com.zenvera.lich.vannien.MainScreenTest.Companion.waitFor
import com.zenvera.lich.vannien.activity.MainActivity
import com.zenvera.lich.vannien.activity.SuKienTuanActivity
import com.zenvera.lich.vannien.activity.TaoSuKienActivity
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Prefs
import com.zenvera.lich.vannien.network.ApiClient
import com.zenvera.lich.vannien.start.HostGeocoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostGeocoder::class])
class NetworkAdsTest {
    /**
     * Read again on each use, so it follows the current application instance; the !! fails the
     * test at once if there is none.
     */
    private val app get() = MyAppication.getInstance()!!

    @Before
    fun setUp() = MainScreenTest.setUpApp()

    @Test
    fun adSourceGoesToGetResponseQCOrGetErrorQC() {
        val a = launch(online = true)
        a.makeApiRequestQC()
        // The ad-source URL resolves to plain localhost, which means HTTP port 80 on this machine.
        assertEquals("http://localhost/apdung/quangcao.txt", ApiClient.QC_NGUON_ABI)
        // The request completes asynchronously, so the test polls until the logged body appears.
        waitFor { logged("MainActivity data qc: {\"qc\":[],\"source\":\"stand-in\"}") }
        assertTrue(logged("MainActivity url qc : http://localhost/apdung/quangcao.txt"))
        // Pointing the ad source at a path with no file makes the second request take the error
        // branch with HTTP 404.
        Prefs.setValue(a, Prefs.PREF_ABI_NGUON, "http://localhost/none/")
        a.makeApiRequestQC()
        waitFor { logged("MainActivity getErrorQC") }
        assertTrue(logged("getError code qc: 404"))
    }

    @Test
    fun requestErrorsReachGetErrorWithTheirCode() {
        val a = launch(online = true)
        val hits = AtomicInteger()
        // Port 0 lets the OS choose a free port; hits counts every request that reaches this
        // server.
        val plain = HttpServer.create(InetSocketAddress(0), 0)
        plain.createContext("/") { ex ->
            hits.incrementAndGet()
            // This answers 200 with a 5-byte body that is not the weather data; the test expects
            // it to reach getError with code -1.
            ex.sendResponseHeaders(200, 5)
            ex.responseBody.use { it.write("plain".toByteArray()) }
        }
        plain.start()
        try {
            val url = "http://localhost:${plain.address.port}/x"
            request(a, url)
            waitFor { logged("getError code : -1") }
            assertTrue(logged("getError url : $url"))
            // A missing file gives a real HTTP 404 whose reason text is Not Found.
            request(a, "http://localhost/none.txt")
            waitFor { logged("getError code : 404") }
            assertTrue(logged("getError errorMessage : Not Found"))
            // With no active network, the request is expected to fail without contacting any
            // server.
            shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
            request(a, url)
            // request() cleared the log first, so these lines come from the offline call alone,
            // and they are already there without waiting.
            assertTrue(logged("getError code : 404") && logged("getError url : http://localhost/"))
            assertTrue(logged("getError errorMessage : " + a.getString(R.string.message_connection_fail)))
            // The pause and idle give a stray request time to land; hits must still be 1 from the
            // first call, so the offline call never reached the server.
            Thread.sleep(300)
            idle()
            assertEquals(1, hits.get())
        } finally {
            plain.stop(0)
        }
    }

    @Test
    fun bannerShownOnlyOnline() {
        val a = launch()
        // setup() drives the activity through create, start and resume.
        val t = Robolectric.buildActivity(SuKienTuanActivity::class.java).setup().get()
        for (c in listOf(a.findViewById<ViewGroup>(R.id.adsContainer), t.findViewById(R.id.adsContainer))) {
            assertTrue(c.visibility == View.VISIBLE && c.getChildAt(0) is AdView)
        }
        // Screens created after this have no network, so both are built anew to check that they
        // hide the banner.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(View.GONE, launch().findViewById<View>(R.id.adsContainer).visibility)
        val off = Robolectric.buildActivity(SuKienTuanActivity::class.java).setup().get()
        assertEquals(View.GONE, off.findViewById<View>(R.id.adsContainer).visibility)
    }

    @Test
    fun interstitialWithNoLoadedAdLetsEveryActionGoOnAndCounts() {
        val a = launch()
        Prefs.setValueLong(app, Prefs.PREF_SAVE_TIME_SHOW_FULL, System.currentTimeMillis() - 200000)
        val start = Prefs.getValueInt(app, Prefs.PREF_ADS_COUNT_TAG)
        // No interstitial is ever loaded, yet each add-event click must still open
        // TaoSuKienActivity and raise the counter by one: after click k, counting from 0, the
        // value is start + k + 1.
        repeat(6) {
            a.findViewById<View>(R.id.imvAddSuKien).performClick()
            assertEquals(TaoSuKienActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
            assertEquals(start + it + 1, Prefs.getValueInt(app, Prefs.PREF_ADS_COUNT_TAG))
        }
        var shown = false
        var closed = false
        // Called directly with nothing loaded, it must report closed and never shown.
        app.showInterstialAd(object : MyAppication.AdCloseListener {
            override fun onShowAd() { shown = true }
            override fun onAdClosed() { closed = true }
        })
        assertTrue(closed && !shown)
    }

    @Test
    fun threeBannerClicksInADaySwitchAdsOffUntilADayPassed() {
        val a = launch()
        val c = a.findViewById<View>(R.id.adsContainer)
        Prefs.setValueInt(app, Prefs.PREF_COUNT_CLICK, 2)
        Prefs.setValueLong(app, Prefs.PREF_TIME_ClICK, System.currentTimeMillis() - Define.TIME_OPEN_AD - 60000)
        // The stored count is already 2, but the click time is older than TIME_OPEN_AD, so two
        // more clicks leave ads on and only the third switches them off.
        repeat(2) { a.adsView!!.adListener.onAdLeftApplication() }
        assertTrue(app.initAds && c.visibility == View.VISIBLE)
        a.adsView!!.adListener.onAdLeftApplication()
        assertTrue(!app.initAds && c.visibility == View.GONE)
        // Changing tab does not bring the banner back while ads are off.
        a.findViewById<View>(R.id.imvLichThang).performClick()
        assertEquals(View.GONE, c.visibility)
        // Once the last click is older than TIME_OPEN_AD again, the next screen changes restore
        // ads and reset the count to 0.
        Prefs.setValueLong(app, Prefs.PREF_TIME_ClICK, System.currentTimeMillis() - Define.TIME_OPEN_AD - 60000)
        a.findViewById<View>(R.id.imvAddSuKien).performClick()
        a.findViewById<View>(R.id.imvLichThang).performClick()
        assertTrue(app.initAds && c.visibility == View.VISIBLE && Prefs.getValueInt(app, Prefs.PREF_COUNT_CLICK) == 0)
    }

    @Test
    fun threeClicksOnEventsListBannerOrInterstitialSwitchAdsOff() {
        val t = Robolectric.buildActivity(SuKienTuanActivity::class.java).setup().get()
        Prefs.setValueInt(app, Prefs.PREF_COUNT_CLICK, 2)
        Prefs.setValueLong(app, Prefs.PREF_TIME_ClICK, System.currentTimeMillis() - Define.TIME_OPEN_AD - 60000)
        repeat(2) { t.adsView!!.adListener.onAdLeftApplication() }
        assertTrue(app.initAds)
        t.adsView!!.adListener.onAdLeftApplication()
        assertTrue(!app.initAds && t.findViewById<View>(R.id.adsContainer).visibility == View.GONE)
        Prefs.setValueLong(app, Prefs.PREF_TIME_ClICK, System.currentTimeMillis() - Define.TIME_OPEN_AD - 60000)
        // Reflection reads the application's private interstitialAd field to reach its listener.
        val full = MyAppication::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.get(app) as InterstitialAd
        // Interstitial clicks count toward the same three-click limit as banner clicks.
        repeat(2) { full.adListener.onAdClicked() }
        assertTrue(app.initAds)
        full.adListener.onAdClicked()
        assertFalse(app.initAds)
    }

    private fun request(a: MainActivity, url: String) {
        ShadowLog.clear()
        a.makeApiRequest(ApiClient.getApiService(a).getWeatherAPI(url), false)
    }

    /**
     * Matches on the end of each message, and only under the vannien tag.
     */
    private fun logged(end: String) = ShadowLog.getLogsForTag("vannien").any { it.msg.endsWith(end) }
}
