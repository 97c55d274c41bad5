/*
 * Shows the platform date picker as a dialog fragment and passes the chosen date to an optional
 * listener. A caller builds it with newInstance so that the starting date sits in the fragment
 * arguments, sets a listener, then shows it; onCreateDialog reads the arguments and onDateSet
 * relays the user's pick.
 */
package com.zenvera.lich.vannien.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import com.zenvera.lich.vannien.BaseActivity

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {


    var mDatePickerDialogListener: DatePickerFragmentListener? = null

    companion object {

        /**
         * Month goes straight to DatePickerDialog, so it is zero-based: 0 is January.
         */
        fun newInstance(year: Int, month: Int, dayOfMonth: Int): DatePickerFragment {
            val fragment = DatePickerFragment()
            val bundle = Bundle()
            bundle.putInt("year", year)
            bundle.putInt("month", month)
            bundle.putInt("dayOfMonth", dayOfMonth)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setESDialogFragmentListener(mDatePickerDialogListener: DatePickerFragmentListener) {
        this.mDatePickerDialogListener = mDatePickerDialogListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Fails if the arguments are missing or the host activity is not a BaseActivity.
        return DatePickerDialog(activity as BaseActivity, this, arguments!!.getInt("year"), arguments!!.getInt("month"), arguments!!.getInt("dayOfMonth"))
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        if (mDatePickerDialogListener != null) {
            mDatePickerDialogListener!!.onDateSet(year, month, dayOfMonth)
        }
    }

    interface DatePickerFragmentListener {
        fun onDateSet(year: Int, month: Int, dayOfMonth: Int)
    }
}
