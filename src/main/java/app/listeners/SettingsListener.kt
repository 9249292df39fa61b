/*
 * One parameterless call; the saved values themselves are not passed.
 */
package app.listeners

/** Told when the notification settings have been saved. */
interface SettingsListener {
    fun onSettingsSaved()
}
