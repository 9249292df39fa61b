/*
 * Shows a settings screen for display preferences: two check boxes and four text fields whose
 * values are picked from string-array option lists, plus a save action in the shared toolbar.
 * onStart binds the views from the host activity, wires the toolbar, creates the preference store
 * and fills the fields from stored values. Tapping a text field opens a spinner dialog that
 * reports its choice back through onActivityResult, which only updates the field. Nothing is
 * written to preferences until the toolbar save text is clicked. That click stores every value and
 * then notifies the SettingsHost activity captured in onAttach.
 */
package app.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.base.ParentFragment
import app.codes.DialogType
import app.listeners.SettingsHost
import app.network.SharedPrefDataSupplier
import app.dralavia.CommonDialogFragment
import com.zenrovel.mosaic.R
import com.zenrovel.mosaic.utilities.AppLog
import com.zenrovel.mosaic.utilities.AppUtils

class SettingsDispPrefFragment : ParentFragment(), View.OnClickListener {

    /**
     * Option lists for the four text fields, built from string arrays in loadSettingValues and
     * handed to the spinner dialogs; element 0 is the fallback when nothing is stored.
     */
    private lateinit var displaySecsOptions: ArrayList<String>
    private lateinit var typeOptions: ArrayList<String>
    private lateinit var tileNoOptions: ArrayList<String>
    private lateinit var autorunSecsOptions: ArrayList<String>
    /**
     * Set in onAttach and cleared in onDetach; the view lookups in onStart and the translation
     * calls depend on it being non-null.
     */
    private var activity: Activity? = null
    private var host: SettingsHost? = null
    private lateinit var prefs: SharedPrefDataSupplier
    /**
     * View references are assigned in onStart; reading them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var shakeAndShuffleCheckBox: CheckBox
    private lateinit var startAutorunCheckBox: CheckBox
    private lateinit var speedDelayInput: EditText
    private lateinit var styleInput: EditText
    private lateinit var tileChangesInput: EditText
    private lateinit var autorunStartInput: EditText
    private lateinit var tileChangeContainer: RelativeLayout

    companion object

    /**
     * Must run after onStart has registered the toolbar views, since every getter here reads them.
     * Any exception, such as a host activity with no support action bar, is logged and leaves the
     * toolbar partly configured.
     */
    private fun configureToolbar() {
        try {
            super.getToolbar()?.visibility = View.VISIBLE

            (activity as AppCompatActivity).supportActionBar!!.setDisplayShowTitleEnabled(false)
            super.getBackIcon()?.visibility = View.GONE
            super.getMenuIcon()?.visibility = View.GONE
            super.getSearchIcon()?.visibility = View.VISIBLE
            super.getContainerLayout()?.visibility = View.VISIBLE
            super.getLogoIcon()?.visibility = View.GONE
            super.getTitleText()?.setPadding(0, 0, 0, 0)
            super.getTitleText()?.text = resources.getString(R.string.tv_settings_display_pref_txt)
        } catch (e: Exception) {
            AppLog.logException("SettingsDispPrefFragment", e)
        }
    }

    private fun animateContentIn() {

        // fades the save button in
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        // The animation lasts 50 ms and waits 20 ms before starting, so it ends 70 ms after the
        // click.
        alphaAnimation.duration = 50
        alphaAnimation.startOffset = 20

        super.getSubtitleText()?.startAnimation(alphaAnimation)


    }

    /**
     * Needs prefs and the views to be set, which is why onStart calls it last.
     */
    private fun loadSettingValues() {
        // The spread copies each resource array into a mutable ArrayList, the type
        // putStringArrayList needs later.
        displaySecsOptions = ArrayList(listOf(*resources.getStringArray(R.array.settings_disp_secs_array)))
        typeOptions = ArrayList(listOf(*resources.getStringArray(R.array.settings_type_array)))
        tileNoOptions = ArrayList(listOf(*resources.getStringArray(R.array.settings_disp_tileno_array)))
        autorunSecsOptions = ArrayList(listOf(*resources.getStringArray(R.array.settings_disp_autorun_secs_array)))

        shakeAndShuffleCheckBox.isChecked = prefs.getSettingsDispShakeShuffle()
        startAutorunCheckBox.isChecked = prefs.getSettingsDispAutoRun()

        val appUtils = AppUtils

        // Stored values are shown as they are, or the first array entry when none is stored; for
        // example a null speed delay shows displaySecsOptions[0].
        if (!appUtils.isLocaleSupported()) {
            speedDelayInput.setText(if (prefs.getSettingsDispSpeedDelay() != null) prefs.getSettingsDispSpeedDelay() else displaySecsOptions[0])
            styleInput.setText(if (prefs.getSettingsDispTileType() != null) prefs.getSettingsDispTileType() else typeOptions[0])
            tileChangesInput.setText(if (prefs.getSettingsDispTileNo() != null) prefs.getSettingsDispTileNo() else tileNoOptions[0])
            autorunStartInput.setText(if (prefs.getSettingsDispAutoRunSecs() != null) prefs.getSettingsDispAutoRunSecs() else autorunSecsOptions[0])
        } else {
            //select default values if  null otherwise return the selected values
            speedDelayInput.setText(if (prefs.getSettingsDispSpeedDelay() != null) (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_disp_secs_array, prefs.getSettingsDispSpeedDelay()) else null) else (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_disp_secs_array, displaySecsOptions[0]) else null))
            styleInput.setText(if (prefs.getSettingsDispTileType() != null) (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_type_array, prefs.getSettingsDispTileType()) else null) else (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_type_array, typeOptions[0]) else null))
            tileChangesInput.setText(if (prefs.getSettingsDispTileNo() != null) (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_disp_tileno_array, prefs.getSettingsDispTileNo()) else null) else (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_disp_tileno_array, tileNoOptions[0]) else null))
            autorunStartInput.setText(if (prefs.getSettingsDispAutoRunSecs() != null) (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_disp_autorun_secs_array, prefs.getSettingsDispAutoRunSecs()) else null) else (if (activity != null) appUtils.translateItem(activity!!, R.array.settings_disp_autorun_secs_array, autorunSecsOptions[0]) else null))
        }
    }

    /**
     * Each dialog launcher sends the full option list plus the field's current text as
     * "selection". Its request code tells onActivityResult which field the answer belongs to:
     * 10030 speed delay, 10031 type, 10032 tile number, 10033 autorun.
     */
    private fun showAutorunDialog() {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        bundle.putStringArrayList("array", autorunSecsOptions)
        bundle.putString("selection", autorunStartInput.text.toString())
        showSpinnerDialog(bundle, 10033) //called from Settings_Disp_Pref
    }

    /**
     * The target fragment and request code route the dialog's answer back to this fragment's
     * onActivityResult. The dialog is added with an empty tag and no container.
     */
    private fun showSpinnerDialog(bundle: Bundle?, reqCode: Int) {
        val fragment = CommonDialogFragment()
        fragment.setTargetFragment(this, reqCode)
        fragment.arguments = bundle
        parentFragmentManager.beginTransaction().add(fragment, "").commit()
    }

    private fun showSpeedDelayDialog() {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        bundle.putStringArrayList("array", displaySecsOptions)
        bundle.putString("selection", speedDelayInput.text.toString())

        showSpinnerDialog(bundle, 10030) //called from Settings_Disp_Pref

    }

    private fun showTileNoDialog() {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        bundle.putStringArrayList("array", tileNoOptions)
        bundle.putString("selection", tileChangesInput.text.toString())
        showSpinnerDialog(bundle, 10032) //called from Settings_Disp_Pref
    }

    private fun showTypeDialog() {
        val bundle = Bundle()
        bundle.putSerializable("current_dialog_enum", DialogType.DIALOG_SPINNER_LIST)
        bundle.putString("current_dialog_message", "")
        bundle.putString("current_dialog_header", "")
        bundle.putStringArrayList("array", typeOptions)
        bundle.putString("selection", styleInput.text.toString())
        showSpinnerDialog(bundle, 10031) //called from Settings_Disp_Pref
    }

    /**
     * View lookups go through the host activity rather than the fragment's own view, so onAttach
     * must already have run.
     */
    override fun onStart() {
        super.onStart()
        shakeAndShuffleCheckBox = activity!!.findViewById(R.id.cb_shake_and_shuffle)
        startAutorunCheckBox = activity!!.findViewById(R.id.cb_start_autorun)
        speedDelayInput = activity!!.findViewById(R.id.et_speed_delay)
        styleInput = activity!!.findViewById(R.id.et_style)
        tileChangesInput = activity!!.findViewById(R.id.et_number_of_tile_changes)
        autorunStartInput = activity!!.findViewById(R.id.et_start_autorun)
        tileChangeContainer = activity!!.findViewById(R.id.rl_tile_change_container)

        //used for populating the toolbar
        super.setToolbar(activity!!.findViewById(R.id.tb_tool_bar))
        super.setTitleText(activity!!.findViewById(R.id.tv_tool_bar_header_name))
        super.setLogoIcon(activity!!.findViewById(R.id.iv_tool_bah_home_icon))
        super.setSearchIcon(activity!!.findViewById(R.id.iv_tool_bar_search_icon))
        super.setMenuIcon(activity!!.findViewById(R.id.iv_tool_bar_camera_icon))
        super.setSubtitleText(activity!!.findViewById(R.id.tv_tool_bar_save))
        super.setBackIcon(activity!!.findViewById(R.id.iv_tool_bah_back_icon))
        super.setContainerLayout(activity!!.findViewById(R.id.ll_tool_bar_back_container))

        // The subtitle view is the save action; it gets the save label and is later faded by
        // animateContentIn.
        super.getSubtitleText()?.visibility = View.VISIBLE
        super.getSubtitleText()?.text = resources.getString(R.string.toolbar_header_save)
        configureToolbar()

        // The check boxes and the tile-change container share this listener but match no branch in
        // onClick, so a click there only toggles or does nothing. Their state is read at save
        // time.
        super.getSubtitleText()?.setOnClickListener(this)
        shakeAndShuffleCheckBox.setOnClickListener(this)
        startAutorunCheckBox.setOnClickListener(this)
        speedDelayInput.setOnClickListener(this)
        styleInput.setOnClickListener(this)
        tileChangesInput.setOnClickListener(this)
        autorunStartInput.setOnClickListener(this)
        tileChangeContainer.setOnClickListener(this)

        // Created before loadSettingValues, which reads from it.
        prefs = SharedPrefDataSupplier(activity!!)

        // Adds right padding to both check boxes when AppUtils.isDisabled() returns true; the size
        // comes from a dimension resource.
        if (AppUtils.isDisabled()) {
            shakeAndShuffleCheckBox.setPadding(0, 0, resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0);
            startAutorunCheckBox.setPadding(0, 0, resources.getDimension(R.dimen.cb_samsung_device_padding).toInt(), 0);
        }
        loadSettingValues()
    }

    /**
     * A result only fills in the matching text field and is not stored until save. Results other
     * than RESULT_OK are ignored, and an OK result without extras throws on the forced unwrap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == 10030 && resultCode == Activity.RESULT_OK) {
            val bundle = intent!!.extras
            speedDelayInput.setText(bundle!!.getString("value"))
        } else if (requestCode == 10031 && resultCode == Activity.RESULT_OK) {
            val bundle = intent!!.extras
            styleInput.setText(bundle!!.getString("value"))
        } else if (requestCode == 10032 && resultCode == Activity.RESULT_OK) {
            val bundle = intent!!.extras
            tileChangesInput.setText(bundle!!.getString("value"))
        } else if (requestCode == 10033 && resultCode == Activity.RESULT_OK) {
            val bundle = intent!!.extras
            autorunStartInput.setText(bundle!!.getString("value"))
        }
    }

    /**
     * The cast throws ClassCastException if the activity does not implement SettingsHost.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
        this.host = activity as SettingsHost
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_disp_pref, container, false)
    }

    /**
     * The four text fields open their dialogs. The save text view persists everything in a fixed
     * order: check boxes first, then the four text values, then the host callbacks.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.et_speed_delay -> showSpeedDelayDialog()
            R.id.et_style -> showTypeDialog()
            R.id.et_number_of_tile_changes -> showTileNoDialog()
            R.id.et_start_autorun -> showAutorunDialog()
            R.id.tv_tool_bar_save -> {
                animateContentIn()

                prefs.setSettingsDispShakeShuffle(shakeAndShuffleCheckBox.isChecked)
                prefs.setSettingsDispAutoRun(startAutorunCheckBox.isChecked)
                val appUtils = AppUtils

                // Field text is stored as shown, or passed through getLocalizedItem with its
                // source array first. If activity is null, null is stored for all four values.
                if (!appUtils.isLocaleSupported()) {
                    prefs.setSettingsDispSpeedDelay(speedDelayInput.text.toString())
                    prefs.setSettingsDispTileType(styleInput.text.toString())
                    prefs.setSettingsDispTileNo(tileChangesInput.text.toString())
                    prefs.setSettingsDispAutoRunSecs(autorunStartInput.text.toString())
                } else {
                    prefs.setSettingsDispSpeedDelay(if (activity != null) appUtils.getLocalizedItem(activity!!, R.array.settings_disp_secs_array, speedDelayInput.text.toString()) else null)
                    prefs.setSettingsDispTileType(if (activity != null) appUtils.getLocalizedItem(activity!!, R.array.settings_type_array, styleInput.text.toString()) else null)
                    prefs.setSettingsDispTileNo(if (activity != null) appUtils.getLocalizedItem(activity!!, R.array.settings_disp_tileno_array, tileChangesInput.text.toString()) else null)
                    prefs.setSettingsDispAutoRunSecs(if (activity != null) appUtils.getLocalizedItem(activity!!, R.array.settings_disp_autorun_secs_array, autorunStartInput.text.toString()) else null)
                }

                // An unchecked autorun box stops autorun before onSettingsSaved runs, so the host
                // sees autorun already stopped when it is told about the save.
                if (!startAutorunCheckBox.isChecked) {
                    //since save clicked autorun needs to be stopped
                    host!!.stopAutorun()
                }

                host!!.onSettingsSaved()
            }
        }
    }

    /**
     * Dropping both references keeps the fragment from holding the activity after detach; any
     * later forced unwrap of them would throw.
     */
    override fun onDetach() {
        super.onDetach()
        activity = null
        host = null
    }


}
