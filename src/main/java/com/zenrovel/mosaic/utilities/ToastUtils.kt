package com.zenrovel.mosaic.utilities

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.zenrovel.mosaic.R

/**
 * Common Toast message to show on front of the any fragment
 */
object ToastUtils {
    @JvmStatic
    fun showToast(mActivity: Activity, message: String?, displayPopUp: Boolean) {
        val inflater = mActivity.layoutInflater
        val toast = Toast(mActivity)
        // The toast is offset 10 px horizontally and 100 px up from the bottom.
        toast.setGravity(Gravity.BOTTOM, 10, 100)
        val layout: View = if (displayPopUp) {
            // ll_costum_toast_layout is the toast layouts' own root, so outside a toast the lookup
            // gives null and inflate returns the new toast layout.
            val container = mActivity.findViewById<View>(R.id.ll_costum_toast_layout) as ViewGroup?
            inflater.inflate(R.layout.toast_message_layout_popup, container)
        } else {
            val container = mActivity.findViewById<View>(R.id.ll_costum_toast_layout) as ViewGroup?
            inflater.inflate(R.layout.toast_message_layout_common, container)
        }
        val text = layout.findViewById<TextView>(R.id.tv_toast_message)
        text.text = message
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }
}
