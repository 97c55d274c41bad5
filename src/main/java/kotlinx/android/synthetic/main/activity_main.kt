// Written in place of the kotlin-android-extensions plugin, which does not load into kotlin-maven-plugin:
// the views of layout/activity_main.xml that the activities use.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.calendarlibrary.LunarCalendarView

import com.zenvera.lich.vannien.R

/**
 * Each property calls findViewById afresh on every read and caches nothing, so a loop repeats the
 * tree search on each pass. The !! turns a missing id into a NullPointerException, as when
 * setContentView has not run or the content is another layout.
 */
val Activity.imvCity: ImageView get() = findViewById<ImageView>(R.id.imvCity)!!
/**
 * AppStart keeps idling the main looper until the view with this id is no longer VISIBLE, and
 * takes that as loading done.
 */
val Activity.imvSplash: ImageView get() = findViewById<ImageView>(R.id.imvSplash)!!
val Activity.imvLichThang: ImageView get() = findViewById<ImageView>(R.id.imvLichThang)!!
val Activity.imvSuKienThang: ImageView get() = findViewById<ImageView>(R.id.imvSuKienThang)!!
/**
 * imvAddSuKien and adsContainer also exist with the same ids in the activity_list_sukien_tuan
 * package, so a file cannot import both by name and picks one through its import.
 */
val Activity.imvAddSuKien: ImageView get() = findViewById<ImageView>(R.id.imvAddSuKien)!!
val Activity.tvMonth: TextView get() = findViewById<TextView>(R.id.tvMonth)!!
val Activity.tvChooseDay: TextView get() = findViewById<TextView>(R.id.tvChooseDay)!!
val Activity.tvChooseWeekDay: TextView get() = findViewById<TextView>(R.id.tvChooseWeekDay)!!
val Activity.tvLunarNgay: TextView get() = findViewById<TextView>(R.id.tvLunarNgay)!!
val Activity.tvLunarThang: TextView get() = findViewById<TextView>(R.id.tvLunarThang)!!
val Activity.tvLunarNam: TextView get() = findViewById<TextView>(R.id.tvLunarNam)!!
val Activity.tvLunarThangCanChi: TextView get() = findViewById<TextView>(R.id.tvLunarThangCanChi)!!
val Activity.tvLunarNgayCanChi: TextView get() = findViewById<TextView>(R.id.tvLunarNgayCanChi)!!
val Activity.tvSao: TextView get() = findViewById<TextView>(R.id.tvSao)!!
val Activity.tvTiet: TextView get() = findViewById<TextView>(R.id.tvTiet)!!
val Activity.tvNgayHoangDao: TextView get() = findViewById<TextView>(R.id.tvNgayHoangDao)!!
val Activity.tvGioHoangDao: TextView get() = findViewById<TextView>(R.id.tvGioHoangDao)!!
/**
 * AppStart waits for °C in this view's text before printing.
 */
val Activity.tvLocation: TextView get() = findViewById<TextView>(R.id.tvLocation)!!
val Activity.tvTrangThaiThoiTiet: TextView get() = findViewById<TextView>(R.id.tvTrangThaiThoiTiet)!!
val Activity.view2: View get() = findViewById<View>(R.id.view2)!!
val Activity.viewHoangDao: View get() = findViewById<View>(R.id.viewHoangDao)!!
val Activity.layoutDateCenter: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutDateCenter)!!
val Activity.layoutThoiTiet: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutThoiTiet)!!
val Activity.layoutLocation: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutLocation)!!
val Activity.adsContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.adsContainer)!!
/**
 * AppStart treats an item count above zero on this list's adapter as the weather having arrived.
 */
val Activity.mRecyclerViewThoiTiet: RecyclerView get() = findViewById<RecyclerView>(R.id.mRecyclerViewThoiTiet)!!
val Activity.mRecyclerViewSuKien: RecyclerView get() = findViewById<RecyclerView>(R.id.mRecyclerViewSuKien)!!
/**
 * The generic findViewById result is checked against LunarCalendarView when the property returns,
 * so a view of another class under this id throws ClassCastException here.
 */
val Activity.calendarView: LunarCalendarView get() = findViewById<LunarCalendarView>(R.id.calendarView)!!
