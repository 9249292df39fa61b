package app.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import callbacks.ResponseCallback
import com.android.volley.VolleyError
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import app.codes.DialogType
import app.dralavia.CommonDialogFragment
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Parent class for fragments.
 */
open class ParentFragment : Fragment(), ResponseCallback {
	/**
	 * * declaring class level variables with protected access specifier.
	 * * so that derived class and its derived class can access all the
	 * * public and protected fields and methods of the base class.
	 */
	@JvmField protected var titleText: TextView? = null
	@JvmField protected var backIcon: ImageView? = null
	@JvmField protected var homeIcon: ImageView? = null
	@JvmField protected var menuIcon: ImageView? = null
	@JvmField protected var subtitleText: TextView? = null
	@JvmField protected var toolbar: Toolbar? = null
	@JvmField protected var logoIcon: ImageView? = null
	@JvmField protected var searchIcon: ImageView? = null
	@JvmField protected var containerLayout: LinearLayout? = null

	// the toolbar views, set and read by the screens through these accessors
	protected fun getTitleText(): TextView? = titleText
	protected fun setTitleText(view: TextView?) { titleText = view }
	protected fun getBackIcon(): ImageView? = backIcon
	protected fun setBackIcon(view: ImageView?) { backIcon = view }
	protected fun getHomeIcon(): ImageView? = homeIcon
	protected fun setHomeIcon(view: ImageView?) { homeIcon = view }
	protected fun getMenuIcon(): ImageView? = menuIcon
	protected fun setMenuIcon(view: ImageView?) { menuIcon = view }
	protected fun getSubtitleText(): TextView? = subtitleText
	protected fun setSubtitleText(view: TextView?) { subtitleText = view }
	protected fun getToolbar(): Toolbar? = toolbar
	protected fun setToolbar(view: Toolbar?) { toolbar = view }
	protected fun getLogoIcon(): ImageView? = logoIcon
	protected fun setLogoIcon(view: ImageView?) { logoIcon = view }
	protected fun getSearchIcon(): ImageView? = searchIcon
	protected fun setSearchIcon(view: ImageView?) { searchIcon = view }
	protected fun getContainerLayout(): LinearLayout? = containerLayout
	protected fun setContainerLayout(view: LinearLayout?) { containerLayout = view }

	/**
	 * * declaring class level variables.
	 */
	private var progressDialog: ProgressDialog? = null
	private val logTag = "ParentFragment"

	/**
	 * Final and always true, so no subclass can change the answer through this method.
	 */
	fun isBackEnabled(): Boolean {
		// * this method tells whether back button is enabled or disabled on every fragments.
		return true
	}

	/**
	 * This method tells whether a SIM card is present: it
	 * returns true if the SIM needs a PIN or PUK, is network locked or is ready.
	 * @param activity is the current Activity .
	 * @return true for those SIM states, otherwise false.
	 */
	protected fun isSimReady(activity: Activity): Boolean {
		val telephonyManager = activity
		.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
		val simState = telephonyManager.simState
		// Only the four listed states give true; unknown, absent and every other state give false.
		return (simState != TelephonyManager.SIM_STATE_UNKNOWN
				&& simState != TelephonyManager.SIM_STATE_ABSENT
				&& (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
				|| simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
				|| simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED
				|| simState == TelephonyManager.SIM_STATE_READY))
	}

	/**
	 * This method removes the dialog if it was created.
	 */
	protected fun dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				// cancel() also notifies any cancel listener; the field stays set, so repeated
				// calls reach the same dialog.
				progressDialog!!.cancel()
				progressDialog!!.dismiss()
			}
		} catch (exception: Exception) {
			AppLog.logException(logTag, exception)
		}
	}

	protected fun currentTimestampEncoded(): String {
		val currentMillies = System.currentTimeMillis()
		// 'yyy' prints the full year, not two digits; UTC keeps the value independent of the
		// device time zone.
		val systemDateFormat = SimpleDateFormat("yyy-MM-dd HH:mm:ss")
		systemDateFormat.timeZone = TimeZone.getTimeZone("UTC")
		val currentTimestamp = systemDateFormat.format(currentMillies)
		// Only spaces and colons are escaped, giving the same form as encodeDate.
		return currentTimestamp
		.replace(" ", "%20")
		.replace(":", "%3A")
	}

	/**
	 * Performs the task to be executed by Volley client after the task is completed.
	 * @param taskExecuted :the task executed by volley client.
	 */
	override fun onSuccess(taskExecuted: Any?) {}

	/**
	 * Performs the task to be executed after a response of the given type; does nothing here.
	 */
	override fun onResponse(response: Any?, requestType: Enum<*>?) {}

	/**
	 * Volley Error Listener.
	 * Performs the task to be executed by Volley client
	 * when the task is not completed.
	 * @param error : the error produced by volley client.
	 */
	override fun onError(error: VolleyError?) {}

	protected fun defaultDateTime(): String {
		val DEFAULT_DATETIME = "1999-01-01 00:00:00"
		// Encoded the same way as encodeDate and currentTimestampEncoded.
		val DEFAULT_DATETIME_ENCODED = DEFAULT_DATETIME.replace(" ", "%20")
		.replace(":", "%3A")
		return DEFAULT_DATETIME_ENCODED
	}

	protected fun currentDate(): String {
		val currentMillies = System.currentTimeMillis()
		// Day first, with the date taken in UTC, so near midnight it can differ from the local
		// date.
		val systemDateFormat = SimpleDateFormat("dd-MM-yyy")
		systemDateFormat.timeZone = TimeZone.getTimeZone("UTC")
		val currentDate = systemDateFormat.format(currentMillies)
		return currentDate
	}

	/**
	 * Escapes only spaces and colons: a value shaped yyyy-MM-dd HH:mm:ss becomes
	 * yyyy-MM-dd%20HH%3Amm%3Ass.
	 */
	protected fun encodeDate(date: String): String {
		return date
		.replace(" ", "%20")
		.replace(":", "%3A")
	}

	/**
	 * This method checks if any connection is active or not.
	 */
	protected fun isNetworkAvailable(context: Context?): Boolean {
		if (context == null) return false
		return try {
			val connectivityManager = context
			.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val activeNetworkInfo = connectivityManager.activeNetworkInfo
			(activeNetworkInfo != null
					&& (activeNetworkInfo.state == NetworkInfo.State.CONNECTED
					|| activeNetworkInfo.state == NetworkInfo.State.CONNECTING))
		} catch (exception: Exception) {
			AppLog.logException(logTag, exception)
			false
		}
	}

	/**
	 * * This method shows the error dialog with the message.
	 */
	protected fun showErrorDialog(header: String?, message: String?, enumerator: DialogType) {
		try {
			val currentFragmentActivity = activity
			// Only a network error is dropped while a dialog already shows; other types are added
			// on top.
			if (currentFragmentActivity != null
					&& CommonDialogFragment.isNetworkErrorDialogShowing(currentFragmentActivity)
					&& enumerator == DialogType.DIALOG_NETWORK_ERROR) return
			val dialogType = Bundle()
			// The dialog gets its type, message and header only through these arguments.
			dialogType.putSerializable("current_dialog_enum", enumerator)
			dialogType.putString("current_dialog_message", message)
			dialogType.putString("current_dialog_header", header)
			val commonDialogFragment = CommonDialogFragment()
			// Lets the dialog reach this fragment through targetFragment, with request code 0.
			commonDialogFragment.setTargetFragment(this, 0)
			commonDialogFragment.arguments = dialogType
			val fragmentTransaction = parentFragmentManager
			.beginTransaction()
			fragmentTransaction.add(commonDialogFragment, "")
			// commit() runs later; if state is already saved it throws, and the exception is
			// logged.
			fragmentTransaction.commit()
		} catch (exception: Exception) {
			AppLog.logException(logTag, exception)
		}
	}

	/***
	 * * method is used to show an indeterminate progress dialog over the given activity.
	 */
	protected fun showProgressDialog(activity: Activity?, message: String?) {
		try {
			// Each call replaces the field, so dismissProgressDialog reaches only the latest
			// dialog.
			progressDialog = ProgressDialog(activity!!, R.style.Theme_progressbar)
			with(progressDialog!!) {
				setCancelable(false)
				window!!.clearFlags(2)
				setCanceledOnTouchOutside(false)
				isIndeterminate = true
				// show() comes first because the progress view is created when the dialog is first
				// shown.
				show()
				// * changing the color of the progress bar color.
				val progressBar = findViewById<View>(android.R.id.progress) as ProgressBar
				progressBar
						.indeterminateDrawable
						.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
			}
		} catch (exception: Exception) {
			AppLog.logException(logTag, exception)
		}
	}

	companion object
}
