/*
 * Continue opens a confirmation dialog targeted at this fragment, and its answer returns through
 * onActivityResult under LOCATION_REQUEST. That callback stores the country first, then, if the
 * user agreed, the last known position. When the location permission is missing it is requested,
 * and onRequestPermissionsResult finishes the job. Both paths end by posting showFinishStep to the
 * host.
 */
package app.dralavia

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import androidx.core.content.ContextCompat
import app.base.ParentFragment
import app.codes.DialogType
import app.network.SharedPrefDataSupplier
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppUtils
import listeners.SignUpListener

/**
 * Sign-up step three: the user's country, and with their consent the device's location. Continue
 * asks whether to share the location, stores what was chosen and goes on to the finish step.
 */
class SignUpLocationFragment : ParentFragment(), View.OnClickListener {
    private var countrySpinner: Spinner? = null
    /**
     * Local names in alphabetical order with no empty entry, so the first name is selected unless
     * a stored one matches.
     */
    private var countryNames: List<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_up_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val countries = AppUtils.getCountryMap()
        countryNames = countries.values.sorted()
        countrySpinner = view.findViewById(R.id.sp_sign_up_country)
        countrySpinner!!.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, countryNames)
        val stored = SharedPrefDataSupplier(requireContext()).getLoginUserCountryName()
        if (!stored.isNullOrEmpty()) {
            // The stored value is a country key, mapped to its local name; a key with no match
            // gives -1, which is raised to the first row.
            countrySpinner!!.setSelection(countryNames.indexOf(AppUtils.getLocalCountryName(countries, stored)).coerceAtLeast(0))
        }
        view.findViewById<Button>(R.id.btn_sign_up_location_continue).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val dialogBundle = Bundle()
        dialogBundle.putSerializable("current_dialog_enum", DialogType.DIALOG_UPLOAD_LOCATION)
        val dialog = CommonDialogFragment()
        dialog.setTargetFragment(this, LOCATION_REQUEST)
        dialog.arguments = dialogBundle
        // The dialog pops the back stack when answered: its own entry.
        parentFragmentManager.beginTransaction().add(dialog, "").addToBackStack(null).commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Another request code, or any result but OK, leaves the user on this step with nothing
        // stored.
        if (requestCode != LOCATION_REQUEST || resultCode != Activity.RESULT_OK) return
        val preferences = SharedPrefDataSupplier(requireContext())
        val localName = countrySpinner!!.selectedItem as String? ?: ""
        // Stored before the location branch, so the country is kept even while the location path
        // waits for a permission answer.
        preferences.setLoginUserCountryName(AppUtils.getCountryKeyByLocalName(AppUtils.getCountryMap(), localName))
        // A missing extra or false skips the location and goes straight to the finish step.
        if (data?.extras?.getBoolean("location") == true) {
            storeLastLocation(preferences)
            // The permission result goes on to the next step once the user has answered.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        }
        // After the dialog's pop, which would otherwise undo the next step.
        val host = activity as SignUpListener
        requireView().post { host.showFinishStep() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != LOCATION_REQUEST) return
        // An empty result array, as when the request is interrupted, counts as denied. A denial
        // still moves on, only without a stored position.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The permission is granted now, so storeLastLocation reads a position rather than
            // requesting again, which keeps this from looping.
            storeLastLocation(SharedPrefDataSupplier(requireContext()))
        }
        val host = activity as SignUpListener
        requireView().post { host.showFinishStep() }
    }

    /** Stores the last known position when the location permission is granted; asks for it otherwise. */
    private fun storeLastLocation(preferences: SharedPrefDataSupplier) {
        val context = requireContext()
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
            return
        }
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Enabled providers are tried in the order returned, and the first non-null last known fix
        // wins; with none, nothing is stored and any earlier coordinates stay.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.firstOrNull() ?: return
        preferences.setLoginUserLat(location.latitude.toString())
        preferences.setLoginUserLong(location.longitude.toString())
    }

    companion object {
        /**
         * Used for both the dialog result and the permission request, which arrive through
         * different callbacks.
         */
        private const val LOCATION_REQUEST = 10040
    }
}
