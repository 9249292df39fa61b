/*
 * Four parameterless calls; each returns nothing and passes no data along.
 */
package app.listeners

/** Opens the screens reachable from settings. */
interface NavigationListener {
    fun openSearch()

    fun openNotificationSettings()

    fun openDisplayPreferences()

    fun openSubscription()
}
