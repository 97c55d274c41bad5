/*
 * newInstance stores the title, message and two button labels in the fragment's arguments.
 * onCreateDialog reads them back to build an AlertDialog whose buttons call positiveClick or
 * negativeClick. The listener is a plain field, set directly or through
 * setESDialogFragmentListener, and is not kept in the arguments, so a dialog the system recreates
 * has none and its buttons only dismiss it.
 */
package com.zenvera.lich.vannien.custom

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks a question with a positive and a negative button, reported to mFDialogFragmentListener.
 */
class MFDialogFragment : DialogFragment() {

    var mFDialogFragmentListener: MFDialogFragmentListener? = null

    companion object {

        fun newInstance(title: String, message: String, positive: String, negative: String): MFDialogFragment {
            val fragment = MFDialogFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putString("positive", positive)
            bundle.putString("negative", negative)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun setESDialogFragmentListener(mFDialogFragmentListener: MFDialogFragmentListener) {
        this.mFDialogFragmentListener = mFDialogFragmentListener
    }

    /**
     * activity!! and arguments!! throw unless the fragment is attached and was made by
     * newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity!!)
                .setTitle(arguments!!.getString("title"))
                .setMessage(arguments!!.getString("message"))
                .setPositiveButton(arguments!!.getString("positive")) { _, _ -> mFDialogFragmentListener?.positiveClick() }
                .setNegativeButton(arguments!!.getString("negative")) { _, _ -> mFDialogFragmentListener?.negativeClick() }
                .create()
    }

    interface MFDialogFragmentListener {
        fun positiveClick()
        fun negativeClick()
    }
}
