/*
 * Shows a form for creating a user event and saves it to the app database. One Calendar,
 * dateReminder, starts from the day passed in by the caller. The date picker and time picker each
 * write their own fields into it, and loop keeps the chosen repeat option. Save checks the name,
 * the date label and, when notifications are on, the reminder label. It then builds a SuKien and
 * inserts it on the disk executor, which also sets the result and closes the screen.
 */
package com.zenvera.lich.vannien.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.android.calendarlibrary.utils.Lunar
import com.bumptech.glide.Glide
import com.zenvera.lich.vannien.BaseActivity
import com.zenvera.lich.vannien.MyAppication
import com.zenvera.lich.vannien.R
import com.zenvera.lich.vannien.common.DatePickerFragment
import com.zenvera.lich.vannien.common.Define
import com.zenvera.lich.vannien.common.TimePickerFragment
import com.zenvera.lich.vannien.database.AppExecutors
import com.zenvera.lich.vannien.model.SuKien
import kotlinx.android.synthetic.main.activity_tao_su_kien.*
import java.text.SimpleDateFormat
import java.util.Calendar

class TaoSuKienActivity : BaseActivity() {

    /**
     * Shared by both pickers. The date picker sets only year, month and day, and the time picker
     * sets only hour and minute, so choosing one keeps the other.
     */
    var dateReminder: Calendar = Calendar.getInstance()
    /**
     * Index into both Define.LOOP_NAME and Define.LOOP_VALUE. It starts at 0, so the dialog first
     * preselects the first entry.
     */
    var loop: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tao_su_kien)
        initUI()
    }

    private fun initUI() {
        MyAppication.getInstance()?.initFullAds(this)
        if (intent != null && intent.extras != null) {
            // When extras are present, the day chosen by the caller replaces the current time.
            dateReminder.timeInMillis = intent?.extras?.getLong("ngaychon") ?: throw NullPointerException()
        }
        // Seconds and milliseconds are cleared so the saved time falls exactly on the minute
        // picked in the time picker.
        dateReminder.set(Calendar.SECOND, 0)
        dateReminder.set(Calendar.MILLISECOND, 0)

        imvBack.setOnClickListener {
            onBackPressed()
        }

        // The reminder-time and repeat rows are only reachable while the notification switch is
        // on.
        swThongBao.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                layoutNotify.visibility = View.VISIBLE
                layoutLoop.visibility = View.VISIBLE
            } else {
                layoutNotify.visibility = View.GONE
                layoutLoop.visibility = View.GONE
            }
        }

        layoutTime.setOnClickListener {
            val fragment = DatePickerFragment.newInstance(
                dateReminder.get(Calendar.YEAR),
                dateReminder.get(Calendar.MONTH),
                dateReminder.get(Calendar.DAY_OF_MONTH)
            )

            fragment.setESDialogFragmentListener(object :
                DatePickerFragment.DatePickerFragmentListener {
                override fun onDateSet(year: Int, month: Int, day: Int) {
                    // month is 0-based as Calendar expects, while Lunar.solar2Lunar gets month +
                    // 1. For example, picking March gives month 2 and passes 3.
                    dateReminder.set(year, month, day)
                    val lunar = Lunar.solar2Lunar(
                        day,
                        month + 1,
                        year
                    )
                    val datetime =
                        "$day tháng ${month + 1} (${lunar[0]}, tháng ${lunar[1]} âm lịch)"
                    tvTime.text = datetime
                }
            })
            fragment.show(supportFragmentManager, "date")
        }

        layoutNotify.setOnClickListener {
            val fragment = TimePickerFragment.newInstance(
                dateReminder.get(Calendar.HOUR_OF_DAY),
                dateReminder.get(Calendar.MINUTE)
            )
            fragment.setESDialogFragmentListener(object :
                TimePickerFragment.TimePickerFragmentListener {
                override fun onTimeSet(hour: Int, minute: Int) {
                    dateReminder.set(Calendar.HOUR_OF_DAY, hour)
                    dateReminder.set(Calendar.MINUTE, minute)
                    // Formats the hour and minute with two digits each, so 7:05 shows as "07:05".
                    val sdf = SimpleDateFormat("HH:mm")
                    tvTimeRemind.text = sdf.format(dateReminder.time)
                }
            })
            fragment.show(supportFragmentManager, "time")
        }

        layoutLoop.setOnClickListener {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Chọn lịch nhắc thông báo")
            // The current loop index is shown as checked. Tapping an item stores its index,
            // updates the label and closes the dialog.
            builder.setSingleChoiceItems(Define.LOOP_NAME, loop, { dialog, which ->
                loop = which
                tvLoop.text =
                    Define.LOOP_NAME[loop]
                dialog?.dismiss()
                Glide.with(this).load(R.drawable.ic_notification).into(imageView2)
            })
                .setNegativeButton("Đóng", { dialog, which ->

                })
            val dialog = builder.create()
            dialog?.show()
        }

        // Validation compares tvTime and tvTimeRemind with their literal placeholder texts, so
        // those labels must keep these exact strings until a value is picked.
        tvSave.setOnClickListener {
            if (edName.text.trim().isEmpty()) {
                showToast("Vui lòng nhập tên sự kiện")
                return@setOnClickListener
            }

            if (tvTime.text.trim() == "Chọn ngày") {
                showToast("Vui lòng chọn ngày bắt đầu sự kiện")
                return@setOnClickListener
            }

            if (swThongBao.isChecked && tvTimeRemind.text.trim() == "Chưa đặt") {
                showToast("Vui lòng chọn thời gian thông báo")
                return@setOnClickListener
            }

            val suKien = SuKien()
            suKien.isNotice = swThongBao.isChecked
            suKien.typeEvent = Define.EVENT_TYPE_USER
            suKien.time = dateReminder.timeInMillis
            // The date is saved twice, as milliseconds in time and as text formatted by
            // Define.sdf.
            suKien.date = Define.sdf.format(dateReminder.time)
            suKien.name = edName.text.toString().trim()
            suKien.description = edDescription.text.toString().trim()
            suKien.loop = Define.LOOP_VALUE[loop]

            // The insert runs off the main thread. setResult and finish run after it in the same
            // block, so the caller gets RESULT_OK only once the insert call has returned.
            AppExecutors.getInstance().diskIO().execute {
                MyAppication.getInstance()?.mDb?.suKienDao()?.insertSuKien(suKien)
                setResult(RESULT_OK)
                finish()
            }
            // Shown right after the insert is queued, without waiting for it to complete.
            showToast("Đã lưu")
        }
    }

}
