/*
 * The colour goes through ProgressHelper into barColor and is applied only in onStart, so it has
 * to be set before the dialog is shown.
 */
package dialog

import android.app.ProgressDialog
import android.content.Context
import android.graphics.PorterDuff
import android.widget.ProgressBar

/** The app's loading dialog: an indeterminate progress dialog whose spinner takes the bar colour. */
class LoadingDialog(context: Context, type: Int) : ProgressDialog(context) {
    private val progressHelper = ProgressHelper()
    private var barColor: Int? = null

    init {
        isIndeterminate = true
    }

    fun getProgressHelper(): ProgressHelper = progressHelper

    override fun onStart() {
        super.onStart()
        // SRC_IN keeps the spinner's shape and replaces its colours; with no colour set, the
        // default look stays.
        barColor?.let { findViewById<ProgressBar>(android.R.id.progress)?.indeterminateDrawable?.setColorFilter(it, PorterDuff.Mode.SRC_IN) }
    }

    inner class ProgressHelper {
        fun setBarColor(color: Int) {
            barColor = color
        }
    }
}
