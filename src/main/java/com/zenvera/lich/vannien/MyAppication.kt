/*
 * Sets up process-wide state at start-up and manages one shared interstitial ad with click and
 * frequency limits. onCreate opens the database, builds two base addresses from strings returned
 * by the native library loaded in the companion, stores the first as the default PREF_ABI_NGUON,
 * then runs checkClickAd to decide initAds. initFullAds creates and loads the ad once, and
 * showInterstialAd counts calls in PREF_ADS_COUNT_TAG and shows the ad only when
 * canShowInterstialAd passes. Click counts and times live in Prefs, so the limits survive
 * restarts.
 */
package com.zenvera.lich.vannien

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Prefs
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.database.AppDatabase
import com.zenvera.lich.vannien.model.ThanhPho
import com.zenvera.lich.vannien.network.ApiClient

import java.util.Calendar

class MyAppication : Application() {
    /**
     * Set in onCreate from AppDatabase.getInstance; null before that.
     */
    var mDb: AppDatabase? = null
    var lsCitys = ArrayList<ThanhPho>()

    private var interstitialAd: InterstitialAd? = null

    /**
     * Allows a single automatic retry after a load failure; reset to false each time an ad is
     * shown.
     */
    private var isReloaded = false
    private var adCloseListener: AdCloseListener? = null
    /**
     * False while the click limit is active; initFullAds returns early and canShowInterstialAd
     * fails on false.
     */
    var initAds = true

    override fun onCreate() {
        super.onCreate()
        mDb = AppDatabase.getInstance(applicationContext)
        // Both addresses are built from native calls, which work because the companion init has
        // loaded the library before onCreate runs.
        ApiClient.BASE_NGUONGOC1 = start() + Define.TITLE_XUOC + Define.TITLE_XUOC + apdung() + "." + ApiClient.swate1(Utils.adfg(ghhdfgd())) + "." + duoi() + Define.TITLE_XUOC
        ApiClient.BASE_NGUONGOC2 = start() + Define.TITLE_XUOC + Define.TITLE_XUOC + apdung() + "." + ApiClient.saswate2(Utils.adfg(sdfsdfsdg())) + "." + endlin() + Define.TITLE_XUOC

        // Only fills the preference when empty, so an address stored earlier is kept across
        // launches.
        if (Prefs.getValue(this, Prefs.PREF_ABI_NGUON).isNullOrEmpty()) {
            Prefs.setValue(this, Prefs.PREF_ABI_NGUON, ApiClient.BASE_NGUONGOC1)
        }
        instance = this
        checkClickAd()
        if (initAds)
            // Skipped when checkClickAd has just set initAds to false.
            MobileAds.initialize(this, getString(R.string.app_unit_id))
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Example: with 3 clicks stored and the last one inside Define.TIME_OPEN_AD, ads are disabled;
     * once that interval passes the count is reset to 0 and ads are enabled again. The stored
     * click time is not reset, so the interval keeps counting from the last click.
     */
    fun checkClickAd() {
        val countClick = Prefs.getValueInt(this, Prefs.PREF_COUNT_CLICK)
        val timeClick = Prefs.getValueLong(this, Prefs.PREF_TIME_ClICK)
        val cal = Calendar.getInstance()
        if ((cal.timeInMillis - timeClick) > Define.TIME_OPEN_AD) {
            Prefs.setValueInt(this, Prefs.PREF_COUNT_CLICK, 0)
            initAds = true
        } else if (countClick >= 3) {
            initAds = false
        } else initAds = true
    }

    fun initFullAds(context: Context) {
        if (!initAds) return
        // The first call seeds the last-shown time with now, so the 150000 ms gap in
        // canShowInterstialAd also counts from the first setup.
        if (Prefs.getValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL) == 0L) {
            Prefs.setValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL, System.currentTimeMillis())
        }
        // Creates the ad once per process; later calls do nothing, even with a different context.
        if (interstitialAd == null) {
            interstitialAd = InterstitialAd(context)
            interstitialAd?.adUnitId = fullID()
            if (interstitialAd != null) {
                interstitialAd!!.adListener = object : AdListener() {
                    override fun onAdClicked() {
                        super.onAdClicked()
                        // A count from an old window is reset first.
                        checkClickAd()
                        // Records the click and its time, then re-evaluates, so the third click
                        // within the interval sets initAds to false.
                        val countClick = Prefs.getValueInt(this@MyAppication, Prefs.PREF_COUNT_CLICK)
                        Prefs.setValueInt(this@MyAppication, Prefs.PREF_COUNT_CLICK, countClick + 1)
                        Prefs.setValueLong(this@MyAppication, Prefs.PREF_TIME_ClICK, Calendar.getInstance().timeInMillis)
                        checkClickAd()
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        adCloseListener?.onAdClosed()
                        // Reloads at once so the next show has an ad ready.
                        loadInterstialAd()
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                        // Only one retry per show cycle; without the flag a failing load would
                        // keep retrying.
                        if (!isReloaded) {
                            isReloaded = true
                            loadInterstialAd()
                        }
                    }
                }
            }
            loadInterstialAd()
        }
    }

    private fun loadInterstialAd() {
        // Skips when a load is already running or an ad is waiting, so calls from several paths
        // never overlap.
        if (interstitialAd != null && !interstitialAd!!.isLoading && !interstitialAd!!.isLoaded) {
            val adRequest = AdRequest.Builder().build()
            interstitialAd!!.loadAd(adRequest)
        }
    }

    fun showInterstialAd(adCloseListener: AdCloseListener) {
        // Every call counts as one attempt, whether or not an ad is shown.
        val countTag = Prefs.getValueInt(this, Prefs.PREF_ADS_COUNT_TAG)
        Prefs.setValueInt(this, Prefs.PREF_ADS_COUNT_TAG, countTag + 1)
        checkClickAd()
        if (canShowInterstialAd()) {
            isReloaded = false
            this.adCloseListener = adCloseListener
            if (interstitialAd != null)
                interstitialAd!!.show()
            // onShowAd is called right after show; onAdClosed comes later from the ad listener.
            adCloseListener.onShowAd()
            // The counter and time restart only on a show, so the next show needs another 5
            // attempts and 150000 ms.
            Prefs.setValueInt(this, Prefs.PREF_ADS_COUNT_TAG, 0)
            Prefs.setValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL, System.currentTimeMillis())
        } else {
            loadInterstialAd()
            // No ad shown: the caller's close callback runs at once so its flow continues.
            adCloseListener.onAdClosed()
        }
    }


    /**
     * Example: 5 attempts, an ad loaded, network up and ads enabled, but only 100000 ms since the
     * last show, gives false.
     */
    private fun canShowInterstialAd(): Boolean {
        val current = System.currentTimeMillis()
        val timeProcess = current - Prefs.getValueLong(this, Prefs.PREF_SAVE_TIME_SHOW_FULL)
        return Utils.checkNetworkConnection(this)
                && interstitialAd != null
                && interstitialAd!!.isLoaded
                && Prefs.getValueInt(this, Prefs.PREF_ADS_COUNT_TAG) >= 5
                && timeProcess >= 150000L
                && initAds
    }

    external fun start(): String
    external fun duoi(): String
    external fun apdung(): String
    external fun quangcao(): String
    external fun ungdung(): String
    external fun iphone(): String
    external fun endlin(): String
    external fun ghhdfgd(): String
    external fun sdfsdfsdg(): String
    external fun nativeID(): String
    external fun fullID(): String
    external fun footerID(): String


    interface AdCloseListener {
        fun onShowAd()

        fun onAdClosed()
    }

    companion object {

        /**
         * Set in onCreate.
         */
        private var instance: MyAppication? = null
        init {
            // Runs when the class is first loaded, before any external function below can be
            // called.
            System.loadLibrary("native-lib")
        }

        @Synchronized
        fun getInstance(): MyAppication? {
            return instance
        }

        private fun setInstance(application: MyAppication) {
            instance = application
        }
    }


}
