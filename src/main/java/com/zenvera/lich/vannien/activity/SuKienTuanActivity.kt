/*
 * Lists the user's saved events for the current week, month or year, grouped into one section per
 * date, and opens screens to add or edit events after an interstitial ad. initUI sets up the list,
 * sets the week range, calls initData and wires the back, add and range buttons. Picking a range
 * in the dialog resets startTime and endTime and calls initData again, which swaps the observed
 * query and rebuilds the sections on each emission. A banner ad records its clicks in Prefs, and
 * checkClickAd reads them to hide the banner and set the app-wide initAds flag.
 */
package com.zenvera.lich.vannien.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zenvera.lich.vannien.BaseActivity
import com.zenvera.lich.vannien.MyAppication
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.adapter.SukienSectionAdapter
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.Prefs
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.model.SuKien

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_list_sukien_tuan.*

import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

class SuKienTuanActivity : BaseActivity() {
    /**
     * Indexed by loaiSuKien (0 week, 1 month, 2 year), and used both as the dialog's choices and
     * as the label text.
     */
    val TYPE_SU_KIEN = arrayOf("Sự kiện trong tuần", "Sự kiện trong tháng", "Sự kiện trong năm")
    private var sectionAdapter: SectionedRecyclerViewAdapter? = null
    lateinit var startTime: LocalDate
    lateinit var endTime: LocalDate
    lateinit var suKienTuanLiveData: LiveData<List<SuKien>>
    /**
     * Set true once the add or edit screen has been launched, so the back button reports RESULT_OK
     * and the caller can reload.
     */
    var refresh: Boolean = false
    /**
     * Starts at 0, which matches the week range set in initUI.
     */
    private var loaiSuKien = 0
    var adsView: AdView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_sukien_tuan)
        initUI()
    }

    private fun initUI() {
        MyAppication.getInstance()?.initFullAds(this)
        sectionAdapter = SectionedRecyclerViewAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerView, false)
        mRecyclerView.adapter = sectionAdapter
        // Joda weeks run Monday to Sunday, so on a Wednesday the range starts two days back and
        // ends four days ahead, both at the current week. The end bound is the midnight after that
        // Sunday, so the last day's events are included.
        startTime = LocalDate().withDayOfWeek(DateTimeConstants.MONDAY)
        endTime = LocalDate().withDayOfWeek(DateTimeConstants.SUNDAY)
        endTime = endTime.plusDays(1)
        initData()

        // Without a launched screen this is a plain back press, which leaves the activity's result
        // at its default, RESULT_CANCELED.
        imvBack.setOnClickListener {
            if (refresh) {
                setResult(Activity.RESULT_OK)
                finish()
            } else onBackPressed()
        }

        imvAddSuKien.setOnClickListener {
            // The add screen is started only from onAdClosed, so navigation waits for the ad
            // callback, and onShowAd does nothing.
            MyAppication.getInstance()?.showInterstialAd(object : MyAppication.AdCloseListener {
                override fun onShowAd() {

                }

                override fun onAdClosed() {
                    refresh = true
                    val intent = Intent(this@SuKienTuanActivity, TaoSuKienActivity::class.java)
                    val calendar = Calendar.getInstance()
                    // The current moment is passed under "ngaychon" as the date the new event
                    // starts from.
                    intent.putExtra("ngaychon", calendar.timeInMillis)
                    startActivityForResult(intent, Define.REQUEST_CODE_ADD_EVENT)
                }
            })
        }

        tvLoaiSuKien.setOnClickListener {
            AlertDialog.Builder(this@SuKienTuanActivity).apply {
                setTitle("Chọn khoảng thời gian")
                // The current range is pre-checked. Tapping it again returns early, so the dialog
                // stays open and no reload happens.
                setSingleChoiceItems(TYPE_SU_KIEN, loaiSuKien, DialogInterface.OnClickListener { dialog, which ->
                    if (which == loaiSuKien){
                        return@OnClickListener
                    }
                    loaiSuKien = which
                    tvLoaiSuKien.text = TYPE_SU_KIEN[loaiSuKien]
                    if (loaiSuKien == 0){
                        startTime = LocalDate().withDayOfWeek(DateTimeConstants.MONDAY)
                        endTime = LocalDate().withDayOfWeek(DateTimeConstants.SUNDAY)
                        endTime = endTime.plusDays(1)
                        initData()
                    }else if (loaiSuKien == 1){
                        // Month range runs from day 1 to the month's last day. In a 30-day month
                        // the end becomes day 1 of the next month, so day 30 is covered.
                        startTime = LocalDate().dayOfMonth().withMinimumValue()
                        endTime = LocalDate().dayOfMonth().withMaximumValue()
                        endTime = endTime.plusDays(1)
                        initData()
                    }else{
                        // Year range runs from the first day of the year to the last, and the end
                        // bound then becomes the next year's first day.
                        startTime = LocalDate().dayOfYear().withMinimumValue()
                        endTime = LocalDate().dayOfYear().withMaximumValue()
                        endTime = endTime.plusDays(1)
                        initData()
                    }
                    Utils.Log("month 1: " + startTime)
                    Utils.Log("month 2: " + startTime)
                    // The dialog closes only after a different range has been applied.
                    dialog?.dismiss()
                }).setNegativeButton("Đóng") { _, _ ->

                }
            }.create()?.show()
        }
        initAdmob()
    }

    fun initData() {
        // The range bounds are local-midnight epoch millis of the two dates. The !! throws if the
        // app instance, database or DAO result is null.
        // The previous range's observer goes first, so only the current range rebuilds the list.
        if (this::suKienTuanLiveData.isInitialized) suKienTuanLiveData.removeObservers(this)
        suKienTuanLiveData = MyAppication.getInstance()?.mDb?.suKienDao()?.loadSuKienTrongTuan(startTime.toDate().time, endTime.toDate().time)!!

        suKienTuanLiveData.observe(this) {
            // Each emission clears every section and re-adds them, and the single
            // notifyDataSetChanged at the end redraws the list.
            sectionAdapter?.removeAllSections()

            // sortedBy is stable, so events with equal times keep the query's order.
            val listSK = it.sortedBy {
                it.time
            }

            listSK?.let {
                // Group events by date, keeping the time order
                val suKienTheoNgay = LinkedHashMap<String?, MutableList<SuKien>>()

                // Example: A (date X, time 3), B (Y, 1), C (X, 2) sort to B, C, A and give Y: [B],
                // then X: [C, A]. Sections follow each date's earliest event.
                for (suKien in listSK) {
                    var list: MutableList<SuKien>? = suKienTheoNgay[suKien.date]
                    if (list == null) {
                        list = ArrayList()
                        suKienTheoNgay[suKien.date] = list
                    }
                    list.add(suKien)
                }
                for ((key, value) in suKienTheoNgay) {
                    Utils.Log("key : $key")
                    Utils.Log("value : " + value)
                    // key!! throws if an event's date is null. Each section's listener captures
                    // that section's own value list.
                    sectionAdapter?.addSection(SukienSectionAdapter(this, key!!, value, object : SukienSectionAdapter.CategorySectionAdapterListener {
                        override fun clickHeader() {

                        }

                        override fun clickItem(position: Int, suKien: SuKien?) {
                            MyAppication.getInstance()?.showInterstialAd(object : MyAppication.AdCloseListener {
                                override fun onShowAd() {

                                }

                                override fun onAdClosed() {
                                    refresh = true
                                    val intent = Intent(this@SuKienTuanActivity, SuaSuKienActivity::class.java)
                                    // position indexes this section's list, and that event is sent
                                    // as its toString under "vannien", not through the suKien
                                    // argument.
                                    intent.putExtra("vannien", value[position].toString())
                                    startActivityForResult(intent, Define.REQUEST_CODE_ADD_EVENT)
                                }

                            })
                        }
                    }))

                }
            }
            sectionAdapter?.notifyDataSetChanged()
        }
    }

    fun initAdmob() {

        // The banner shows only with a network connection and initAds true. The !! throws if
        // the app instance is null.
        if (Utils.checkNetworkConnection(this) && MyAppication.getInstance()!!.initAds) {
            // Inside this branch initFullAds runs again, this time with the application context.
            MyAppication.getInstance()?.initFullAds(applicationContext)
            adsContainer.visibility = View.VISIBLE
            // The null check means the banner is built at most once per activity instance, even if
            // initAdmob runs again.
            if (adsView == null) {
                initGoogleAds()
            }
        } else {
            adsContainer.visibility = View.GONE
        }
    }

    override fun onPause() {
        // The banner follows the activity lifecycle: it pauses before super.onPause and resumes
        // after super.onResume.
        if (adsView != null) {
            adsView?.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adsView != null) {
            adsView?.resume()
        }
    }

    override fun onDestroy() {
        if (adsView != null) {
            adsView?.destroy()
        }
        super.onDestroy()
    }

    private fun initGoogleAds() {
        val adRequest: AdRequest = AdRequest.Builder().build()

        // The banner is built in code with the unit ID from footerID and BANNER size, then added
        // to adsContainer at the end.
        adsView = AdView(this)
        adsView?.adUnitId = MyAppication.getInstance()?.footerID()
        adsView?.setAdSize(AdSize.BANNER)
        adsView?.loadAd(adRequest)
        adsView?.adListener = object : AdListener() {
            // Called when a banner click sends the user out of the app, so only those clicks are
            // counted.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                // A count from an old window is reset first. Each click that leaves the app then
                // bumps the stored counter and stamps its time before the check runs again.
                checkClickAd()
                var countClick = Prefs.getValueInt(this@SuKienTuanActivity, Prefs.PREF_COUNT_CLICK)
                countClick++
                Prefs.setValueInt(this@SuKienTuanActivity, Prefs.PREF_COUNT_CLICK, countClick)
                Prefs.setValueLong(this@SuKienTuanActivity, Prefs.PREF_TIME_ClICK, Calendar.getInstance().timeInMillis)
                checkClickAd()
            }
        }

        adsContainer.addView(adsView)
    }

    /**
     * Works on the stored click count and last-click time. Once more than TIME_OPEN_AD millis have
     * passed since the last click, the count resets to 0 and ads are allowed. Within that window,
     * three or more clicks remove the banner.
     */
    fun checkClickAd() {
        val countClick = Prefs.getValueInt(this, Prefs.PREF_COUNT_CLICK)
        val lastClick = Prefs.getValueLong(this, Prefs.PREF_TIME_ClICK)
        val currentTime = Calendar.getInstance()

        if (currentTime.timeInMillis - lastClick > Define.TIME_OPEN_AD) {
            Prefs.setValueInt(this, Prefs.PREF_COUNT_CLICK, 0)
            MyAppication.getInstance()?.initAds = true

        } else {
            // Example: two clicks are already stored within the window. A third click passes the
            // first check at 2, then is bumped to 3 and stamped now. The second check sees almost
            // no elapsed time and a count of 3, so the banner goes.
            if (countClick >= 3) {
                if (adsView != null) {
                    adsView?.destroy()
                }
                adsContainer?.visibility = View.GONE
                // initAdmob reads this flag, so while it is false the banner container is hidden
                // on the next call.
                MyAppication.getInstance()?.initAds = false
            } else {
                MyAppication.getInstance()?.initAds = true
            }
        }
    }
}
