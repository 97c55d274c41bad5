/*
 * Edits an existing calendar event passed in as JSON under the "vannien" extra, filling the event
 * form with its name, description, solar and lunar date, notification switch, reminder time and
 * repeat choice. One Calendar, dateReminder, is the working value: the date picker, the time
 * picker and the save handler all read and change it. Save checks the inputs, copies them back
 * into the same SuKien object, updates it on the disk executor, then sets RESULT_OK and finishes.
 * Delete asks for confirmation and removes the event the same way. Only user-type events have
 * their save, delete and check controls made visible here.
 */
package com.zenvera.lich.vannien.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.calendarlibrary.utils.Lunar
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zenvera.lich.vannien.BaseActivity
import com.zenvera.lich.vannien.MyAppication
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.common.DatePickerFragment
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.TimePickerFragment
import com.zenvera.lich.vannien.custom.MFDialogFragment
import com.zenvera.lich.vannien.database.AppExecutors
import com.zenvera.lich.vannien.model.SuKien
import java.text.SimpleDateFormat
import java.util.Calendar

class SuaSuKienActivity : BaseActivity() {

    /**
     * Filled once in initUI; every later handler changes or persists this same instance through
     * !!, so the screen needs the extra to be present.
     */
    var suKien: SuKien? = null

    /**
     * Index into Define.LOOP_NAME for the label and dialog. It is loaded straight from suKien.loop
     * and converted through Define.LOOP_VALUE only on save.
     */
    var loop = 0

    /**
     * Shared by all handlers: the date picker sets year, month and day, the time picker sets hour
     * and minute, and save reads timeInMillis.
     */
    var dateReminder = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_su_kien)
        initUI()
    }

    private fun initUI() {
        if (intent != null){
            if (intent?.extras != null) {
                val gson = Gson()
                // If there are no extras, suKien stays null and the !! on time below throws.
                suKien = gson.fromJson(intent?.extras?.getString("vannien"), SuKien::class.java)
            }
        }

        // Events of other types keep whatever visibility the layout gives these controls.
        if (suKien?.typeEvent == Define.EVENT_TYPE_USER) {
            findViewById<TextView>(R.id.tvXoa).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSave).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layoutCheck).visibility = View.VISIBLE
        }
        // The button label is set to "Sửa" for every event type.
        findViewById<TextView>(R.id.tvSave).text = "Sửa"

        findViewById<EditText>(R.id.edName).setText(suKien?.name)
        findViewById<EditText>(R.id.edDescription).setText(suKien?.description)

        // A null time, loop or isNotice field throws here. A loop value outside LOOP_NAME's range
        // throws on the next index.
        dateReminder.timeInMillis = suKien?.time!!
        loop = suKien?.loop!!
        findViewById<TextView>(R.id.tvLoop).text = Define.LOOP_NAME[loop]
        findViewById<Switch>(R.id.swThongBao).isChecked = suKien?.isNotice!!

        // [0] = lunar day, [1] = lunar month
        val lunar = Lunar.solar2Lunar(
            dateReminder.get(Calendar.DAY_OF_MONTH),
            dateReminder.get(Calendar.MONTH) + 1,
            dateReminder.get(Calendar.YEAR)
        )
        // Calendar.MONTH is zero-based, hence the +1. For 5 March, MONTH is 2 and the text becomes
        // "5 tháng 3 (lunar[0], tháng lunar[1] âm lịch)".
        findViewById<TextView>(R.id.tvTime).text =
            dateReminder.get(Calendar.DAY_OF_MONTH)
                .toString() + " tháng " + (dateReminder.get(Calendar.MONTH) + 1) + " (" + lunar[0] + ", tháng " + lunar[1] + " âm lịch)"

        // With notifications on, the reminder rows are shown and the time is formatted, e.g.
        // 07:30. With them off, the rows are hidden and the text is set to "Chưa đặt", the marker
        // that save checks for.
        if (suKien?.isNotice!!){
            findViewById<ConstraintLayout>(R.id.layoutNotify).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layoutLoop).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTimeRemind).text =
                SimpleDateFormat("HH:mm").format(dateReminder.time)
            Glide.with(this).load(R.drawable.ic_notification).into(findViewById(R.id.imageView2))
        }else{
            findViewById<ConstraintLayout>(R.id.layoutNotify).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layoutLoop).visibility = View.GONE
            Glide.with(this).load(R.drawable.ic_notification_off).into(findViewById(R.id.imageView2))
            findViewById<TextView>(R.id.tvTimeRemind).text = "Chưa đặt"
        }
        // Zeroed after display so the saved timeInMillis falls on a whole minute, e.g.
        // 07:30:45.123 becomes 07:30:00.000.
        dateReminder.set(Calendar.SECOND, 0)
        dateReminder.set(Calendar.MILLISECOND, 0)

        findViewById<ImageView>(R.id.imvBack).setOnClickListener { onBackPressed() }

        // Only visibility changes; tvTimeRemind keeps its text. An event loaded with notifications
        // off and then switched on still shows "Chưa đặt", so save refuses it until a time is
        // picked.
        findViewById<Switch>(R.id.swThongBao)
            .setOnCheckedChangeListener { _, b ->
                if (b) {
                    findViewById<ConstraintLayout>(R.id.layoutNotify).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.layoutLoop).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.layoutNotify).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.layoutLoop).visibility = View.GONE
                }
            }

        findViewById<ConstraintLayout>(R.id.layoutTime).setOnClickListener {
            val datePickerFragment = DatePickerFragment.newInstance(
                dateReminder.get(Calendar.YEAR),
                dateReminder.get(Calendar.MONTH),
                dateReminder.get(Calendar.DAY_OF_MONTH)
            )
            datePickerFragment.setESDialogFragmentListener(object : DatePickerFragment.DatePickerFragmentListener {
                override fun onDateSet(year: Int, month: Int, dayOfMonth: Int) {
                    // Hour and minute are kept. The month arrives zero-based as Calendar expects,
                    // so the lunar lookup and the label add 1.
                    dateReminder.set(year, month, dayOfMonth)

                    val lunar = Lunar.solar2Lunar(dayOfMonth, month + 1, year)
                    findViewById<TextView>(R.id.tvTime).text =
                        dayOfMonth
                            .toString() + " tháng " + (month + 1) + " (" + lunar[0] + ", tháng " + lunar[1] + " âm lịch)"
                }

            })
            datePickerFragment.show(supportFragmentManager, "date")
        }

        findViewById<ConstraintLayout>(R.id.layoutNotify).setOnClickListener {
            val timePickerFragment = TimePickerFragment.newInstance(
                dateReminder.get(Calendar.HOUR_OF_DAY),
                dateReminder.get(Calendar.MINUTE)
            )

            timePickerFragment.setESDialogFragmentListener(object : TimePickerFragment.TimePickerFragmentListener {
                override fun onTimeSet(hourOfDay: Int, minute: Int) {
                    // Only the time of day changes; the chosen date stays.
                    dateReminder.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    dateReminder.set(Calendar.MINUTE, minute)

                    findViewById<TextView>(R.id.tvTimeRemind).text =
                        SimpleDateFormat("HH:mm").format(dateReminder.time)
                }

            })
            timePickerFragment.show(supportFragmentManager, "time")
        }

        findViewById<ConstraintLayout>(R.id.layoutLoop).setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Chọn lịch nhắc thông báo")
            // Preselects the current index. Picking an item updates loop and its label, closes the
            // dialog and shows the notification-on icon. "Đóng" leaves loop unchanged.
            builder.setSingleChoiceItems(Define.LOOP_NAME, loop,
                    DialogInterface.OnClickListener { dialog, which ->
                        loop = which
                        findViewById<TextView>(R.id.tvLoop).text = Define.LOOP_NAME[loop]
                        dialog?.dismiss()
                        Glide.with(this).load(R.drawable.ic_notification).into(findViewById(R.id.imageView2))
                    })
                .setNegativeButton("Đóng", DialogInterface.OnClickListener { _, _ ->
                })
            val dialog: AlertDialog? = builder.create()
            dialog?.show()
        }

        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            // Checks run in order and only the first failure is reported; nothing is written until
            // all pass.
            if (findViewById<EditText>(R.id.edName).text.trim().isEmpty()) {
                showToast("Vui lòng nhập tên sự kiện")
            } else if (findViewById<TextView>(R.id.tvTime).text.trim() == "Chọn ngày") {
                showToast("Vui lòng chọn ngày bắt đầu sự kiện")
            } else if (findViewById<Switch>(R.id.swThongBao).isChecked && findViewById<TextView>(R.id.tvTimeRemind).text.trim() == "Chưa đặt") {
                showToast("Vui lòng chọn thời gian thông báo")
            } else {
                // Writes the form back into the loaded object. Its time and date both come from
                // dateReminder, and loop is stored as the mapped LOOP_VALUE, not the index.
                suKien?.isNotice = findViewById<Switch>(R.id.swThongBao).isChecked
                suKien?.time = dateReminder.timeInMillis
                suKien?.date = Define.sdf.format(dateReminder.time)
                suKien?.name = findViewById<EditText>(R.id.edName).text.toString().trim()
                suKien?.description = findViewById<EditText>(R.id.edDescription).text.toString().trim()
                suKien?.loop = Define.LOOP_VALUE[loop]

                // The database update runs on the disk IO thread. setResult and finish are called
                // from that thread only after the update.
                AppExecutors.getInstance().diskIO().execute {
                    MyAppication.getInstance()?.mDb?.suKienDao()?.updateSuKien(suKien!!)
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // Shown at once on the calling thread, before the background update has
                // necessarily finished.
                showToast("Đã lưu")
            }
        }

        findViewById<TextView>(R.id.tvXoa).setOnClickListener {
            val dialog = MFDialogFragment.newInstance(
                "",
                "Bạn chắc chắn muốn xoá sự kiện này",
                "Xoá",
                "Huỷ"
            )
            // Only the positive button acts: it deletes on the disk executor, then sets the result
            // and finishes. The toast and dismiss run immediately, without waiting for the
            // deletion.
            dialog.setESDialogFragmentListener(object : MFDialogFragment.MFDialogFragmentListener {
                override fun positiveClick() {
                    AppExecutors.getInstance().diskIO().execute {
                        MyAppication.getInstance()?.mDb?.suKienDao()?.delete(suKien!!)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    showToast("Đã xoá sự kiện")
                    dialog.dismiss()
                }

                override fun negativeClick() {
                }

            })
            dialog.show(supportFragmentManager, "xoa")
        }
    }

}
