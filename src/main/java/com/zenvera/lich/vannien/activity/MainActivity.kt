/*
 * Runs the app's main screen: a month calendar with lunar details for the picked day, that day's
 * stored events and holiday entries, weather for a looked-up or picked place, and a banner ad with
 * a click limit. onCreate builds views and starts background work in initUI, then wires the
 * listeners in initListener. Picking a date refreshes the lunar labels through initNgayChon, the
 * weather strip through initThoiTiet and the event list from the database. Weather replies come
 * back through getResponse, which tells them apart by URL strings saved in four fields, so the
 * location reply sets up the two weather requests. listSuKiens, listThoiTiet and json are shared
 * between disk threads, adapters and the calendar view.
 */
package com.zenvera.lich.vannien.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.location.Geocoder
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.calendarlibrary.listener.OnDateSelect
import com.android.calendarlibrary.listener.OnMonthChangeListener
import com.android.calendarlibrary.manager.CalendarManager
import com.android.calendarlibrary.utils.Lunar
import com.android.calendarlibrary.utils.NgayLeUtils
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zenvera.lich.vannien.BaseActivity
import com.zenvera.lich.vannien.MyAppication
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.adapter.SuKienAdapter
import com.zenvera.lich.vannien.adapter.ThoiTietAdapter
import com.zenvera.lich.vannien.alert.SuKienAlarmHandler
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.EventUtil
import com.zenvera.lich.vannien.common.Prefs
import com.zenvera.lich.vannien.common.Utils
import com.zenvera.lich.vannien.custom.CustomAdapterListener
import com.zenvera.lich.vannien.database.AppExecutors
import com.zenvera.lich.vannien.model.IPModel
import com.zenvera.lich.vannien.model.SuKien
import com.zenvera.lich.vannien.model.ThanhPho
import com.zenvera.lich.vannien.model.ThoiTiet
import com.zenvera.lich.vannien.model.ThoiTietFiveDay
import com.zenvera.lich.vannien.network.ApiClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import org.joda.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject


/**
 * getResponse below overrides a BaseActivity method and treats its url argument as the exact
 * string that was passed to getWeatherAPI.
 */
class MainActivity : BaseActivity() {
    /**
     * Set in loadCitys.onPreExecute and read in onPostExecute to log how long the city list took
     * to load, in milliseconds.
     */
    var start: Long = 0
    /**
     * Subscription that rotates the city picture. Each new place disposes the old one before
     * starting another, and onStop disposes it.
     */
    private var timer: Disposable? = null
    private var mManager: CalendarManager? = null
    /**
     * lateinit: initUI assigns it before initData, and initData, initThoiTiet and the add-event
     * click all read it. After a date pick it holds that date with the current hour and minute.
     */
    lateinit var ngayChon: Calendar
    /**
     * Handed to ThoiTietAdapter once; initThoiTiet clears and refills this same list, so the
     * adapter never needs a new list.
     */
    var listThoiTiet: ArrayList<ThoiTiet> = arrayListOf()
    var thoiTietAdapter: ThoiTietAdapter? = null
    var suKienAdapter: SuKienAdapter? = null
    /**
     * These four strings are the routing keys that getResponse compares each reply's url against.
     * A new place overwrites them before its requests go out.
     */
    var wCurrentCityID: String = ""
    var w5DayCityID: String = ""
    var wCurrentLatLon: String = ""
    var w5DayLatLon: String = ""
    /**
     * Place label, taken from the geocoder's adminArea or from a picked city name. It prefixes the
     * temperature in tvLocation and feeds checkAnhThanhPho.
     */
    var diadiem: String = ""
    /**
     * While this stays null, every initNgayChon call asks for the location lookup again.
     */
    var thoiTietToDay: ThoiTiet? = null
    /**
     * initThoiTiet shows no weather at all until this has been set.
     */
    var thoiTietFiveDay: ThoiTietFiveDay? = null
    var wasLoaded: Boolean = false

    val minDate: Calendar = Calendar.getInstance()
    val maxDate: Calendar = Calendar.getInstance()
    /**
     * Shared by SuKienAdapter, the disk tasks (which append on the UI thread) and the holiday
     * code. Each reload clears it first.
     */
    val listSuKiens = arrayListOf<SuKien>()
    /**
     * Created at most once, by initGoogleAds, when initAdmob finds it null.
     */
    var adsView: AdView? = null
    /**
     * Calendar markers: each key is a Define.sdf date mapped to {"list": []}. It is handed to
     * calendarView.arrayData.
     */
    private var json: JSONObject? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initUI()
        // initListener must run after initUI: mManager only exists once initUI has built it, and
        // with null the month listener would not be registered.
        initListener()
    }


    private fun initUI() {
        // (0..9) includes both ends, so Define.LIST_THANH_PHO needs at least ten entries. The
        // rotation timers and checkAnhThanhPho rely on the same range.
        val random = (0..9).random()
        if (this.applicationContext != null) {
            Glide.with(this.applicationContext)
                .load(Uri.parse("file:///android_asset/city/" + Define.LIST_THANH_PHO[random] + ".jpg"))
                .into(imvCity)
        }
        // Weekday name in the device's default locale.
        tvChooseWeekDay.text = "${LocalDate.now().dayOfWeek().getAsText(Locale.getDefault())}"
        initNgayChon(LocalDate.now().dayOfMonth, LocalDate.now().monthOfYear, LocalDate.now().year)
        // Assigned after initNgayChon, which does not read it, and before initData, which does.
        ngayChon = Calendar.getInstance()
        minDate.set(Calendar.YEAR, 1970)
        maxDate.set(Calendar.YEAR, 2100)
        // Starts in month state on today, with the calendar limited to one year either side. The
        // imvLichThang click calls toggleView on this manager.
        mManager = CalendarManager(
            LocalDate.now(),
            CalendarManager.State.MONTH,
            LocalDate.now().minusYears(1),
            LocalDate.now().plusYears(1)
        )
        calendarView.init(mManager!!)
        calendarView.showLunarDay(true)
        // initData runs before suKienAdapter exists, so its notifyDataSetChanged is skipped. The
        // adapter below is then built over the same listSuKiens and shows whatever has been added
        // by then.
        initData()

        mRecyclerViewThoiTiet.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewThoiTiet, false)
        // Tapping a weather item does nothing.
        thoiTietAdapter = ThoiTietAdapter(this, listThoiTiet, object : CustomAdapterListener {
            override fun clickItem(position: Int) {

            }
        })
        mRecyclerViewThoiTiet.adapter = thoiTietAdapter



        mRecyclerViewSuKien.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewSuKien, false)
        // Tapping an event opens the edit screen only after the interstitial closes. The event
        // goes along as its toString form under "vannien", and REQUEST_CODE_ADD_EVENT makes
        // onActivityResult reload on RESULT_OK.
        suKienAdapter = SuKienAdapter(this, listSuKiens, object : CustomAdapterListener {
            override fun clickItem(position: Int) {
                MyAppication.getInstance()?.showInterstialAd(object : MyAppication.AdCloseListener {
                    override fun onAdClosed() {
                        val intent = Intent(this@MainActivity, SuaSuKienActivity::class.java)
                        intent.putExtra("vannien", listSuKiens[position].toString())
                        startActivityForResult(intent, Define.REQUEST_CODE_ADD_EVENT)
                    }

                    override fun onShowAd() {
                    }
                })
            }
        })
        mRecyclerViewSuKien.adapter = suKienAdapter

        // Parses the city list on the thread pool. When it finishes, onPostExecute hides the
        // splash and clicks imvLichThang.
        loadCitys().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // Sizes the date block from the screen width: 1080 px gives a height of 360 and a width of
        // 1080 × 1.1 / 3 = 396.
        val width = resources.displayMetrics.widthPixels
        // initUI runs on the UI thread, so runOnUiThread executes this runnable at once; the
        // existing layout params are changed in place.
        runOnUiThread(Runnable {
            layoutDateCenter.layoutParams.height = width / 3
            layoutDateCenter.layoutParams.width = (width.toDouble() * 1.1 / 3.0).toInt()
        })
        // Opens the week-events screen with the same request code, so a RESULT_OK return reloads
        // the events and calendar markers.
        imvSuKienThang.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@MainActivity, SuKienTuanActivity::class.java)
                startActivityForResult(intent, Define.REQUEST_CODE_ADD_EVENT)
            }
        })



        // Starts the weather chain. getResponse handles the location reply and then builds and
        // sends the lat/lon weather requests.
        makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(Define.IP_LOCATION_API), true)

        // Schedule an alarm for the earliest upcoming user event
        MyAppication.getInstance()?.mDb?.suKienDao()?.let {
            // The observer is bound to this activity's lifecycle. It runs on every change to user
            // events after now and sets an alarm for the one with the smallest time. An empty list
            // gives null from minBy, and then no alarm is set.
            it.loadSuKienNguoiDung(true, Calendar.getInstance().timeInMillis)?.observe(this, object : Observer<List<SuKien>> {
                override fun onChanged(t: List<SuKien>) {
                    for (suKien in t) {
                        Utils.Log("vannien alert: ${EventUtil.increaTime(suKien)}")
                    }
                    Utils.Log("min vannien : ${t.minBy { it.time }}")
                    val suKien = t.minBy { it.time }
                    suKien?.let {
                        val alarmHandler = SuKienAlarmHandler(this@MainActivity)
                        alarmHandler.startAlert(suKien)
                    }
                }
            })
        }
    }

    private fun initListener() {
        mManager?.setMonthChangeListener(object : OnMonthChangeListener {
            // Replaces the label with the month alone; initNgayChon writes it with the year as
            // well.
            override fun monthChange(month: String, date: LocalDate) {
                tvMonth.text = "Tháng $month"
            }
        })
        calendarView.setDateSelectListener(object : OnDateSelect {
            // ngayChon is updated before initThoiTiet and the event reload, because both read it.
            override fun onDateSelected(date: LocalDate) {
                tvChooseWeekDay.text = "${date.dayOfWeek().getAsText(Locale.getDefault())}"
                initNgayChon(
                    date.dayOfMonth,
                    date.monthOfYear,
                    date.year
                )

                // Takes the picked date at midnight from toDate, then the current hour and minute.
                // Holiday entries and the "ngaychon" extra therefore carry the current clock time
                // on the chosen day, with seconds at zero.
                ngayChon.time = date.toDate()
                ngayChon.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
                ngayChon.set(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE))
                initThoiTiet()

                // The list is cleared first. Stored events are loaded on a disk thread and appended
                // back on the UI thread, and holiday entries are appended here on the UI thread.
                listSuKiens.clear()

                AppExecutors.getInstance().diskIO().execute(object : Runnable {
                    override fun run() {
                        MyAppication.getInstance()?.mDb?.suKienDao()?.let {
                            // Only day and month go to the DAO, as dd/MM: 5 March becomes "05/03",
                            // and no year is passed.
                            val suKiens = it.loadSuKienTrongNgay(SimpleDateFormat("dd/MM").format(ngayChon.time))
                            suKiens?.let {
                                runOnUiThread(Runnable {
                                    listSuKiens.addAll(it)
                                    suKienAdapter?.notifyDataSetChanged()
                                })
                            }
                        }
                    }
                })

                val localDate = LocalDate.fromCalendarFields(ngayChon)
                Utils.Log("localDate initData: $localDate")
                // Each lookup gives null when the day has nothing, so at most one solar and one
                // lunar entry are added. Both are stamped with ngayChon's time and
                // EVENT_TYPE_CALENDAR.
                val ngayLeDuongLich = NgayLeUtils.layNgayLeDuongLich(localDate)
                val ngayLeAmLich = NgayLeUtils.layNgayLeAmLich(localDate)
                Utils.Log("le duong: $ngayLeDuongLich")
                Utils.Log("le am: $ngayLeAmLich")
                ngayLeDuongLich?.let {
                    val suKien = SuKien()
                    suKien.name = it.name
                    suKien.typeEvent = Define.EVENT_TYPE_CALENDAR
                    suKien.time = ngayChon.timeInMillis
                    suKien.date = Define.sdf.format(ngayChon.time)
                    listSuKiens.add(suKien)
                }
                ngayLeAmLich?.let {
                    val suKien = SuKien()
                    suKien.name = it.name
                    suKien.typeEvent = Define.EVENT_TYPE_CALENDAR
                    suKien.time = ngayChon.timeInMillis
                    suKien.date = Define.sdf.format(ngayChon.time)
                    listSuKiens.add(suKien)
                }
                Utils.Log("listSuKiens initdata: $listSuKiens")
                // Shows the holiday entries now; the disk callback sends its own notify when
                // stored events arrive.
                suKienAdapter?.notifyDataSetChanged()

            }

        })

        imvLichThang.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Refreshes the banner before the calendar toggles between views.
                initAdmob()
                mManager?.toggleView()
                calendarView.populateLayout()

                // Adds 2 only while the stored value is below 5, so successive taps store 2, 4 and
                // 6, then it stays at 6.
                var countTag = Prefs.getValueInt(this@MainActivity, Prefs.PREF_ADS_COUNT_TAG)
                if (countTag < 5) {
                    Prefs.setValueInt(this@MainActivity, Prefs.PREF_ADS_COUNT_TAG, countTag + 2)
                }
            }
        })

        // The pick comes back through onActivityResult with REQUEST_CODE_PICK_LOCATION.
        layoutLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(this@MainActivity, SearchLocationActivity::class.java),
                    Define.REQUEST_CODE_PICK_LOCATION
                )
            }
        })

        // Opens the create screen once the interstitial closes, passing ngayChon in milliseconds
        // under "ngaychon".
        imvAddSuKien.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MyAppication.getInstance()?.showInterstialAd(object : MyAppication.AdCloseListener {
                    override fun onAdClosed() {
                        val intent = Intent(this@MainActivity, TaoSuKienActivity::class.java)
                        intent.putExtra("ngaychon", ngayChon.timeInMillis)
                        startActivityForResult(intent, Define.REQUEST_CODE_ADD_EVENT)
                    }

                    override fun onShowAd() {
                    }
                })
            }
        })

    }

    /**
     * Returns the index of the first entry whose text contains name, even if a later entry matches
     * it exactly. contains is case-sensitive, which is why callers lowercase the name first. With
     * no match, a random index from 0 to 9 is returned.
     */
    fun checkAnhThanhPho(name: String): Int {
        Define.LIST_THANH_PHO.forEachIndexed { index, s ->
            if (s.contains(name)) {
                return index
            }
        }

        return (0..9).random()
    }

    /**
     * Inner class, so it can reach start, imvSplash, imvLichThang and the activity's assets.
     */
    inner class loadCitys : AsyncTask<Void, Void, Void>() {
        override fun onPreExecute() {
            super.onPreExecute()
            start = System.currentTimeMillis()
            Utils.Log("loadcitys pre")
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            imvSplash.visibility = View.GONE
            // The click runs the imvLichThang handler: initAdmob, the calendar toggle, a
            // repopulate and the ad counter step.
            imvLichThang.performClick()
            Utils.Log("count time: ${System.currentTimeMillis() - start}")
        }


        override fun doInBackground(vararg params: Void?): Void? {
            Utils.Log("doInBackground")
            // The TypeToken keeps the ArrayList<ThanhPho> element type, which Gson cannot get from
            // a plain class object.
            val type = object : TypeToken<ArrayList<ThanhPho>>() {}.type
            MyAppication.getInstance()?.let {
                // The parsed list is stored on the application object; when getInstance gives
                // null, nothing is stored.
                it.lsCitys = Gson().fromJson<ArrayList<ThanhPho>>(
                    assets?.fileAsString("city", "cites.json"), type
                )

            }
            Utils.Log("lsCitys 2: ${MyAppication.getInstance()?.lsCitys?.size}")
            return null
        }

    }

    /**
     * Responses are routed by comparing the url with the exact strings passed to getWeatherAPI.
     * wCurrentLatLon, w5DayLatLon, wCurrentCityID and w5DayCityID must therefore be stored before
     * their requests go out.
     */
    @Throws(IOException::class)
    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)

        // Location reply: its lat and lon set the place name and the picture, restart the rotation
        // and produce the two lat/lon weather URLs.
        if (url == Define.IP_LOCATION_API) {
            val ipModel = Gson().fromJson(data, IPModel::class.java)
            val geocoder = Geocoder(this, Locale.getDefault())
            // Only one address is asked for. adminArea of the first result, if any, becomes the place
            // name.
            val addresses = ipModel.lat?.let { geocoder.getFromLocation(it, ipModel.lon!!, 1) }

            // Empty when lat is null or the geocoder finds no address.
            diadiem = addresses?.firstOrNull()?.adminArea ?: ""
            // Lowercased to match the case-sensitive contains in checkAnhThanhPho.
            val anhThanhPho = checkAnhThanhPho(diadiem.toLowerCase())
            Glide.with(this)
                .load(Uri.parse("file:///android_asset/city/" + Define.LIST_THANH_PHO[anhThanhPho] + ".jpg"))
                .into(imvCity)

            tvLocation.text = "$diadiem"

            // Rotate the city picture every 10 seconds
            timer?.dispose()
            // The first tick comes 10 seconds after subscribing. Work is subscribed on io and
            // observed on the main thread, so Glide is always called on the UI thread.
            timer = Observable
                .interval(10, TimeUnit.SECONDS)
                .timeInterval()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong->
                    val random = (0..9).random()
                    if (applicationContext != null) {
                        Glide.with(applicationContext)
                            .load(Uri.parse("file:///android_asset/city/" + Define.LIST_THANH_PHO[random] + ".jpg"))
                            .into(imvCity)
                    }
                }

            // Lat and lon fill the format templates in that order. The results are kept as the
            // keys the next two replies are matched against.
            wCurrentLatLon = String.format(Define.WEATHER_LAT_LONG_HOUR_API, ipModel.lat, ipModel.lon)
            w5DayLatLon = String.format(Define.WEATHER_LAT_LONG_FIVE_DAY_API, ipModel.lat, ipModel.lon)
            makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(wCurrentLatLon), false)
            makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(w5DayLatLon), false)
        } else if (url == wCurrentLatLon) {
            thoiTietToDay = Gson().fromJson(data, ThoiTiet::class.java)
            // initThoiTiet is run again so the new current reading leads the strip, provided the
            // five-day data has already arrived.
            initThoiTiet()
            // toInt truncates toward zero: 27.8 shows as 27 and -0.6 as 0.
            tvLocation.text = "$diadiem: ${thoiTietToDay?.main?.temp?.toInt()}°C"
            // The status line is shown only when weather has a first entry with a non-empty
            // description; otherwise it is hidden.
            if (
                thoiTietToDay?.weather == null
                || thoiTietToDay!!.weather!!.isEmpty()
                || thoiTietToDay!!.weather!![0].description.isNullOrEmpty()) {
                tvTrangThaiThoiTiet.visibility = View.GONE
            } else {
                tvTrangThaiThoiTiet.visibility = View.VISIBLE
                tvTrangThaiThoiTiet.text = thoiTietToDay?.weather!![0].description
            }
        } else {
            if (url == w5DayLatLon) {
                // If parsing throws, the exception is swallowed and the previous thoiTietFiveDay
                // stays in place.
                try {
                    thoiTietFiveDay = Gson().fromJson(data, ThoiTietFiveDay::class.java)
                    initThoiTiet()

                } catch (ex: Exception) {
                }
            }
            else if (url == wCurrentCityID) {
                // The city-ID branches repeat the lat/lon handling for a place picked in
                // SearchLocationActivity.
                thoiTietToDay = Gson().fromJson(data, ThoiTiet::class.java)
                Utils.Log("wCurrentCityID : $thoiTietToDay")
                initThoiTiet()
                tvLocation.text = "$diadiem: ${thoiTietToDay?.main?.temp?.toInt()}°C"
                if (
                    thoiTietToDay?.weather == null
                    || thoiTietToDay!!.weather!!.isEmpty()
                    || thoiTietToDay!!.weather!![0].description.isNullOrEmpty()) {
                    tvTrangThaiThoiTiet.visibility = View.GONE
                } else {
                    tvTrangThaiThoiTiet.visibility = View.VISIBLE
                    tvTrangThaiThoiTiet.text = thoiTietToDay?.weather!![0].description
                }
            } else if (url == w5DayCityID) {
                try {

                    thoiTietFiveDay = Gson().fromJson(data, ThoiTietFiveDay::class.java)
                    Utils.Log("w5DayCityID : $thoiTietFiveDay")
                    initThoiTiet()
                } catch (ex: Exception) {
                }
            }
        }

    }

    /**
     * Rebuilds the weather strip for ngayChon from thoiTietToDay and thoiTietFiveDay. Both replies
     * call it, so it copes with either one arriving first.
     */
    fun initThoiTiet() {
        listThoiTiet.clear()

        if (thoiTietFiveDay != null) {
            // Compares ngayChon with now using Lunar.checkDate. On a match, the current reading
            // comes first and five-day entries are kept by checkHourToDay. Otherwise entries are
            // kept by checkDate against their dT, and the current reading is left out.
            if (Lunar.checkDate(ngayChon.time, Calendar.getInstance().time)) {
                thoiTietToDay?.let {
                    listThoiTiet.add(it)
                }
                listThoiTiet.addAll(
                        thoiTietFiveDay?.list?.filter { t ->
                            Lunar.checkHourToDay(ngayChon.time, t?.dT)
                        }.orEmpty())
            }
            else {
                listThoiTiet.addAll(
                        thoiTietFiveDay?.list?.filter { t ->
                            Lunar.checkDate(ngayChon.time, t?.dT)
                        }.orEmpty())
            }
        }

        // Notifies even when the list has just been cleared, so old weather disappears while
        // thoiTietFiveDay is null.
        thoiTietAdapter?.notifyDataSetChanged()
    }

    /**
     * Rebuilds the day markers and the event list for ngayChon. The marker and stored-event work
     * runs on disk threads, and the holiday entries are added right away.
     */
    private fun initData() {

        // A new object on every call. The calendar gets this reference at the end of this method
        // and again in onActivityResult's delayed redraw.
        json = JSONObject()
        // Mark every day that has events in the calendar data
        AppExecutors.getInstance().diskIO().execute(object : Runnable {
            override fun run() {
                val arr = MyAppication.getInstance()?.mDb?.suKienDao()?.loadAllSuKiensSync()
                if (arr?.isNotEmpty()!! && arr != null) {
                    for (suKien in arr) {
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = suKien.time
                        try {
                            val jObjectData = JSONObject()
                            val jArray = JSONArray()
                            jObjectData.put("list", jArray)
                            // Several events on one day write the same key, so each day gets one
                            // marker.
                            json?.put(Define.sdf.format(calendar.time), jObjectData)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })

        // Same reload as the date-select handler: clear, stored events from the disk thread, then
        // holiday entries.
        listSuKiens.clear()
        AppExecutors.getInstance().diskIO().execute(object : Runnable {
            override fun run() {
                MyAppication.getInstance()?.mDb?.suKienDao()?.let {
                    val suKiens = it.loadSuKienTrongNgay(SimpleDateFormat("dd/MM").format(ngayChon.time))
                    suKiens?.let {
                        runOnUiThread(Runnable {
                            listSuKiens.addAll(it)
                            suKienAdapter?.notifyDataSetChanged()
                        })
                    }
                }
            }
        })
        val localDate = LocalDate.fromCalendarFields(ngayChon)
        val ngayLeDuongLich = NgayLeUtils.layNgayLeDuongLich(localDate)
        val ngayLeAmLich = NgayLeUtils.layNgayLeAmLich(localDate)
        ngayLeDuongLich?.let {
            val suKien = SuKien()
            suKien.name = it.name
            suKien.typeEvent = Define.EVENT_TYPE_CALENDAR
            suKien.time = ngayChon.timeInMillis
            suKien.date = Define.sdf.format(ngayChon.time)
            listSuKiens.add(suKien)
        }
        ngayLeAmLich?.let {
            val suKien = SuKien()
            suKien.name = it.name
            suKien.typeEvent = Define.EVENT_TYPE_CALENDAR
            suKien.time = ngayChon.timeInMillis
            suKien.date = Define.sdf.format(ngayChon.time)
            listSuKiens.add(suKien)
        }
        suKienAdapter?.notifyDataSetChanged()

        // Set right away while the disk task may still be adding keys. onActivityResult repeats
        // this after 500 ms for the add-event case.
        calendarView.arrayData = json
        calendarView.populateLayout()
    }

    /**
     * Fills every lunar and day label for the given solar date; thang counts from 1, as Joda's
     * monthOfYear does.
     */
    fun initNgayChon(ngay: Int, thang: Int, nam: Int) {
        val slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)
        // Plays the slide animation on the weather block on every call, including each date pick.
        layoutThoiTiet.startAnimation(slideDown)

        tvMonth.text = "Tháng $thang năm $nam"
        tvChooseDay.text = "$ngay"
        // Element 0 of the result is shown as the lunar day and element 1 as the lunar month.
        val solarToLunar = Lunar.solar2Lunar(ngay, thang, nam)
        tvLunarThang.text = "Tháng ${solarToLunar[1]}"
        tvLunarNgay.text = "${solarToLunar[0]}"
        // In both can and chi arrays, index 0 labels the day, 1 the month and 2 the year.
        val can = Lunar.can(ngay, thang, nam)
        val chi = Lunar.chi(ngay, thang, nam)
        tvLunarNam.text = "Năm ${Lunar.CAN[can[2]]}\t${Lunar.CHI[chi[2]]}"
        tvLunarThangCanChi.text = "Tháng ${Lunar.CAN[can[1]]}\t${Lunar.CHI[chi[1]]}"
        tvLunarNgayCanChi.text = "Ngày ${Lunar.CAN[can[0]]}\t${Lunar.CHI[chi[0]]}"
        tvSao.text = "Sao ${Lunar.SAO[Lunar.nhiThapBatTu(ngay, thang, nam)]}"
        tvTiet.text = "Tiết ${Lunar.TIETKHI[Lunar.tietKhi(ngay, thang, nam)]}"
        var value = ""
        // Builds six entries, each "CHI (GIO), ", from gioHoangDao's first six indices.
        for (index in 0..5) {
            value +=
                    "${Lunar.CHI[Lunar.gioHoangDao(ngay, thang, nam)[index]]} (" +
                            "${Lunar.GIO[Lunar.gioHoangDao(ngay, thang, nam)[index]]}), "
        }
        // Cuts the trailing ", ": for "A (x), B (y), " lastIndex is 13 and substring(0, 12) gives
        // "A (x), B (y)".
        tvGioHoangDao.text = "Giờ hoàng đạo: ${value.substring(0, value.lastIndex - 1)}"

        // A result of 1 gets the orange label and the hoang dao dot, 0 the grey label and the hac
        // dao dot. Any other value clears the label and hides the dot.
        if (checkNgayHoangDao(ngay, thang, nam) == 1) {
            tvNgayHoangDao.text = "Ngày hoàng đạo"
            tvNgayHoangDao.setTextColor(Color.parseColor("#FFA500"))
            viewHoangDao.setBackgroundResource(R.drawable.bg_calendar_point_hoang_dao)
            viewHoangDao.visibility = View.VISIBLE
            view2.setBackgroundResource(R.drawable.home_view_bgr4)
        } else if (checkNgayHoangDao(ngay, thang, nam) == 0) {
            tvNgayHoangDao.text = "Ngày hắc đạo"
            tvNgayHoangDao.setTextColor(Color.parseColor("#9B9B9B"))
            viewHoangDao.setBackgroundResource(R.drawable.bg_calendar_point_hac_dao)
            viewHoangDao.visibility = View.VISIBLE
            view2.setBackgroundResource(R.drawable.home_view_bgr2)
        } else {
            tvNgayHoangDao.text = ""
            viewHoangDao.visibility = View.GONE
            view2.setBackgroundResource(R.drawable.home_view_bgr2)
        }
        // Retries the location lookup on each call until a current reading has arrived.
        if (thoiTietToDay == null) {
            makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(Define.IP_LOCATION_API), true)
        }
    }

    fun checkNgayHoangDao(solarDay: Int, solarMonth: Int, solarYear: Int): Int {
        return Lunar.ngayHoangDao(solarDay, solarMonth, solarYear)
    }

    /**
     * The rotation starts again only when getResponse or onActivityResult sets a new place.
     */
    override fun onStop() {
        super.onStop()
        if (timer != null) {
            timer?.dispose()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Define.REQUEST_CODE_PICK_LOCATION && resultCode == Activity.RESULT_OK) {
            initAdmob()
            // Gson gives null for a null string, so a missing intent or extra ends up at the null
            // check below.
            val thanhPho = Gson().fromJson(data?.extras?.getString(Define.DATA_PICK_LOCATION), ThanhPho::class.java)
            Utils.Log("thanh pho chon: ${thanhPho}")
            thanhPho.let {
                if (it != null) {
                    // This literal name goes back to the location lookup instead of a city ID.
                    if (it.name == "Vị trí hiện tại") {
                        makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(Define.IP_LOCATION_API), true)
                    } else {
                        // Both URLs are stored before their requests go out, as getResponse needs
                        // to match the replies.
                        wCurrentCityID = String.format(Define.WEATHER_CITY_ID_HOUR_API, it.id.toString())
                        w5DayCityID = String.format(Define.WEATHER_CITY_ID_FIVE_DAY_API, it.id.toString())
                        makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(wCurrentCityID), false)
                        makeApiRequest(ApiClient.getApiService(this).getWeatherAPI(w5DayCityID), false)

                        diadiem = it.name!!
                        val anhThanhPho = checkAnhThanhPho(diadiem.toLowerCase())
                        Glide.with(this)
                            .load(
                                Uri.parse(
                                    "file:///android_asset/city/" +
                                            Define.LIST_THANH_PHO[anhThanhPho] + ".jpg"
                                )
                            )
                            .into(imvCity)
                        tvLocation.text = "$diadiem"

                        // Rotate the city picture every 10 seconds
                        timer?.dispose()
                        timer = Observable
                            .interval(10, TimeUnit.SECONDS)
                            .timeInterval()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe { aLong->
                                val random = (0..9).random()
                                if (applicationContext != null) {
                                    Glide.with(applicationContext)
                                        .load(
                                            Uri.parse(
                                                "file:///android_asset/city/" +
                                                        Define.LIST_THANH_PHO[random] + ".jpg"
                                            )
                                        )
                                        .into(imvCity)
                                }
                            }
                    }

                }
            }

        }
        else if (requestCode == Define.REQUEST_CODE_ADD_EVENT && resultCode == Activity.RESULT_OK) {
            // After an event is added or edited: refresh ads, rebuild markers and the event list,
            // then redraw the calendar.
            initAdmob()
            Utils.Log("REQUEST_CODE_ADD_EVENT")
            initData()
            // Redraws once the disk task in initData has had 500 ms to fill json.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    calendarView.arrayData = json
                    calendarView.populateLayout()
                }

            }, 500)
        }
    }

    /**
     * Shows the banner only with a network connection and initAds true, and builds the AdView only
     * the first time.
     */
    fun initAdmob() {
        if (Utils.checkNetworkConnection(this) && MyAppication.getInstance()?.initAds!!) {
            MyAppication.getInstance()?.initFullAds(applicationContext)
            adsContainer.visibility = View.VISIBLE
            if (adsView == null)
                initGoogleAds()
        } else {
            adsContainer.visibility = View.GONE
        }
    }

    /**
     * The banner is paused before the activity pauses and resumed after it resumes.
     */
    override fun onPause() {
        adsView?.let {
            it.pause()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adsView?.let {
            it.resume()
        }
    }

    /**
     * The banner is destroyed before the activity is torn down.
     */
    override fun onDestroy() {
        adsView?.let {
            it.destroy()
        }
        super.onDestroy()
    }

    private fun initGoogleAds() {
        val adRequest = AdRequest.Builder().build()
        adsView = AdView(this)
        // The ad unit comes from the application object's footerID.
        adsView?.adUnitId = MyAppication.getInstance()?.footerID()
        adsView?.setAdSize(AdSize.BANNER)
        adsView?.loadAd(adRequest)
        adsView?.adListener = object : AdListener() {
            // Leaving the app from the banner counts as a click. A count from an old window is
            // reset first; the click time is then saved before checkClickAd reads it again.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()

                checkClickAd()
                // Within one window, clicks store counts 1, 2 and then 3. At 3 the second
                // checkClickAd destroys the banner, hides its container and sets initAds to false.
                var countClick = Prefs.getValueInt(this@MainActivity, Prefs.PREF_COUNT_CLICK)
                countClick += 1
                Prefs.setValueInt(this@MainActivity, Prefs.PREF_COUNT_CLICK, countClick)
                Prefs.setValueLong(this@MainActivity, Prefs.PREF_TIME_ClICK, Calendar.getInstance().timeInMillis)
                checkClickAd()
            }
        }

        adsContainer.addView(adsView)
    }

    /**
     * Enforces a click limit per time window on the banner, using the count and last click time
     * kept in Prefs. It also sets the application's initAds flag, which initAdmob reads.
     */
    fun checkClickAd () {
        var countClick = Prefs.getValueInt(this, Prefs.PREF_COUNT_CLICK)
        var lastClick = Prefs.getValueLong(this, Prefs.PREF_TIME_ClICK)
        var current = Calendar.getInstance().timeInMillis
        // Once more than Define.TIME_OPEN_AD milliseconds have passed since the saved click, the
        // count goes back to 0 and ads are allowed again. Within the window, three or more clicks
        // remove the banner.
        if (current - lastClick > Define.TIME_OPEN_AD) {
            Prefs.setValueInt(this, Prefs.PREF_COUNT_CLICK, 0)
            MyAppication.getInstance()?.initAds = true
        } else {
            if (countClick >= 3) {
                adsView?.let {
                    it.destroy()
                }
                adsContainer?.let {
                    it.visibility = View.GONE
                }
                MyAppication.getInstance()?.initAds = false
            } else {
                MyAppication.getInstance()?.initAds = true
            }
        }
    }


}
