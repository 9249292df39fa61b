/*
 * Shows the welcome screen and passes a tap on its start button to the host activity through
 * WelcomeListener.
 */
package app.dralavia

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.base.ParentFragment
import com.zenrovel.mosaic.R
import w5.WelcomeListener

class WelcomeFragment : ParentFragment(), View.OnClickListener {

    private var hostActivity: Activity? = null
    private var listener: WelcomeListener? = null
    private var button: Button? = null

    override fun onStart() {
        super.onStart()
        // The button is looked up through the host activity, so it must already be in the
        // activity's view hierarchy when onStart runs.
        button = hostActivity!!.findViewById(R.id.btn_welcome)
        button!!.setOnClickListener(this)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        hostActivity = activity
        // Throws ClassCastException unless the host implements WelcomeListener.
        listener = activity as WelcomeListener
    }

    override fun onCreateView(inflater: LayoutInflater,
             container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome_screen, container, false)
    }

    override fun onClick(view: View) {
        // Only the welcome button triggers onStartClicked; other views are ignored.
        if (view.id == R.id.btn_welcome) {
            listener!!.onStartClicked()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hostActivity = null
        listener = null
    }
}
