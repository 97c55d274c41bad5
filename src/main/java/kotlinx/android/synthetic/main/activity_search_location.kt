// Written in place of the kotlin-android-extensions plugin, which does not load into kotlin-maven-plugin:
// the views of layout/activity_search_location.xml that the activities use.
package kotlinx.android.synthetic.main.activity_search_location

import android.app.Activity
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zenvera.lich.vannien.R

val Activity.edtInputSearch: AutoCompleteTextView get() = findViewById<AutoCompleteTextView>(R.id.edtInputSearch)!!
val Activity.imvClearText: ImageView get() = findViewById<ImageView>(R.id.imvClearText)!!
val Activity.tvClose: TextView get() = findViewById<TextView>(R.id.tvClose)!!
val Activity.mRecyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.mRecyclerView)!!
