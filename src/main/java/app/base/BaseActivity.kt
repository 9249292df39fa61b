package app.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import dialog.LoadingDialog

abstract class BaseActivity : AppCompatActivity() {
	/**
	 * * declaring class level variables with protected access specifier.
	 * * so that derived class and its derived class can access all the
	 * * public and protected fields and methods of the base class.
	 */
	protected var actionIcon: ImageView? = null
	protected var searchIcon: ImageView? = null
	protected var logoIcon: ImageView? = null
	protected var backIcon: ImageView? = null
	protected var homeIcon: ImageView? = null
	protected var menuIcon: ImageView? = null
	protected var containerLayout: LinearLayout? = null
	protected var toolbar: Toolbar? = null
	protected var titleText: TextView? = null
	protected var subtitleText: TextView? = null

	/***
	 * * declaring class level variables.
	 */
	private var loadingDialog: LoadingDialog? = null
	private var progressDialog: ProgressDialog? = null
	private val logTag = "AbsParentActivity"

	/***
	 * * This method is used to show loading dialog.
	 * * @param mActivity is object  of the derived activity.
	 * * @param message is the message to be displayed in the dialog.
	 */
	protected fun showLoadingDialog(mActivity: Activity, message: String?) {
		try {
			// Each call replaces the field, so dismissDialogs reaches only the latest loading
			// dialog.
			loadingDialog = LoadingDialog(mActivity, 5)
			with(loadingDialog!!) {
				getProgressHelper().setBarColor(mActivity.resources.getColor(R.color.app_primary_color))
				setMessage(message)
				setCancelable(false)
				show()
			}
		} catch (exception: Exception) {
			// Any failure while building or showing is logged, and the screen goes on without a
			// dialog.
			AppLog.error(logTag, exception.message)
		}
	}

	/**
	 * * This method is used to show progress dialog.
	 * * @param activity is an object of the derived Activity.
	 */
	protected fun showProgressDialog(activity: Activity, message: String?) {
		try {
			// Both dialogs are non-cancelable, so only dismissDialogs removes them.
			progressDialog = ProgressDialog(activity, R.style.Theme_progressbar)
			with(progressDialog!!) {
				setCancelable(false)
				window!!.clearFlags(2)
				setCanceledOnTouchOutside(false)
				isIndeterminate = true
				// The progress view is created when the dialog is first shown, so the lookup below
				// comes after show().
				show()
				val progressBar = findViewById<View>(android.R.id.progress) as ProgressBar
				progressBar
						.indeterminateDrawable
						.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
			}
		} catch (exception: Exception) {
			AppLog.error(logTag, exception.message)
		}
	}

	/**
	 * * This method removes all dialogs that were created.
	 */
	protected fun dismissDialogs() {
		try {
			if (loadingDialog != null) {
				// cancel() also notifies any cancel listener; the fields stay set, so later calls
				// reach the same dialogs again.
				loadingDialog!!.cancel()
				loadingDialog!!.dismiss()
			}
			if (progressDialog != null) {
				progressDialog!!.cancel()
				progressDialog!!.dismiss()
			}
		} catch (ex: Exception) {
			AppLog.error(logTag, ex.message)
		}
	}

	/**
	 * * This method checks if any connection is active or not.
	 */
	protected fun isNetworkAvailable(context: Context?): Boolean {
		if (context == null) return false
		return try {
			val connectivityManager = context
			.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
			// CONNECTING counts as available; a null active network or any exception gives false.
			val activeNetworkInfo = connectivityManager.activeNetworkInfo
			(activeNetworkInfo != null
					&& (activeNetworkInfo.state == NetworkInfo.State.CONNECTED
					|| activeNetworkInfo.state == NetworkInfo.State.CONNECTING))
		} catch (exception: Exception) {
			AppLog.logException(logTag, exception)
			false
		}
	}
}
