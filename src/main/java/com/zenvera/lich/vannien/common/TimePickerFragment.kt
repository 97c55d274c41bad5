/*
 * Shows the platform time picker as a dialog fragment and passes the chosen hour and minute to an
 * optional listener. newInstance stores the starting time in the arguments, onCreateDialog reads
 * it back, and onTimeSet relays the result.
 */
package com.zenvera.lich.vannien.common

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    /**
     * The listener is held only in this field, not in the arguments. After the fragment is
     * recreated, a pick is dropped until a listener is set again.
     */
    var mTimePickerDialogListener: TimePickerFragmentListener? = null

    companion object {

        fun newInstance(hour: Int, minute: Int): TimePickerFragment {
            val fragment = TimePickerFragment()
            val bundle = Bundle()
            bundle.putInt("hour", hour)
            // Key "minute" must match the read in onCreateDialog.
            bundle.putInt("minute",minute)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setESDialogFragmentListener(mTimePickerDialogListener: TimePickerFragmentListener) {
        this.mTimePickerDialogListener = mTimePickerDialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The final true selects a 24-hour clock, so hourOfDay runs from 0 to 23.
        return TimePickerDialog(activity,this,arguments!!.getInt("hour"),arguments!!.getInt("minute"),true)
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        if (mTimePickerDialogListener != null) {
            mTimePickerDialogListener!!.onTimeSet(hourOfDay,minute)
        }
    }

    interface TimePickerFragmentListener {
        fun onTimeSet(hourOfDay: Int, minute: Int)
    }
}
