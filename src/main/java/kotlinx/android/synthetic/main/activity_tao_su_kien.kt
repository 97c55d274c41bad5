// Written in place of the kotlin-android-extensions plugin, which does not load into kotlin-maven-plugin:
// the views of layout/activity_tao_su_kien.xml that the activities use.
package kotlinx.android.synthetic.main.activity_tao_su_kien

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenvera.lich.vannien.R

/**
 * Each property calls findViewById again on every read and caches nothing. The !! turns an id
 * missing from the current content view into a NullPointerException rather than a null, so reading
 * any of these before setContentView has installed this layout fails.
 */
val Activity.imvBack: ImageView get() = findViewById<ImageView>(R.id.imvBack)!!
val Activity.tvSave: TextView get() = findViewById<TextView>(R.id.tvSave)!!
val Activity.edName: EditText get() = findViewById<EditText>(R.id.edName)!!
val Activity.edDescription: EditText get() = findViewById<EditText>(R.id.edDescription)!!
val Activity.layoutTime: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.layoutTime)!!
val Activity.tvTime: TextView get() = findViewById<TextView>(R.id.tvTime)!!
/**
 * The generic findViewById casts to the declared type, so the widget in the layout must be a
 * Switch or the read throws ClassCastException.
 */
val Activity.swThongBao: Switch get() = findViewById<Switch>(R.id.swThongBao)!!
val Activity.imageView2: ImageView get() = findViewById<ImageView>(R.id.imageView2)!!
val Activity.layoutNotify: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.layoutNotify)!!
val Activity.tvTimeRemind: TextView get() = findViewById<TextView>(R.id.tvTimeRemind)!!
val Activity.layoutLoop: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.layoutLoop)!!
val Activity.tvLoop: TextView get() = findViewById<TextView>(R.id.tvLoop)!!
