/*
 * Two parameterless calls that pass no settings values to the host.
 */
package app.listeners

/** Host of the display preferences screen. */
interface SettingsHost {
    fun stopAutorun()

    fun onSettingsSaved()
}
