// Written in place of the kotlin-android-extensions plugin, which does not load into kotlin-maven-plugin:
// the views of layout/activity_list_sukien_tuan.xml that the activities use.
package kotlinx.android.synthetic.main.activity_list_sukien_tuan

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvera.lich.vannien.R

val Activity.imvBack: ImageView get() = findViewById<ImageView>(R.id.imvBack)!!
val Activity.tvLoaiSuKien: TextView get() = findViewById<TextView>(R.id.tvLoaiSuKien)!!
val Activity.imvAddSuKien: ImageView get() = findViewById<ImageView>(R.id.imvAddSuKien)!!
val Activity.mRecyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.mRecyclerView)!!
val Activity.adsContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.adsContainer)!!
