/*
 * Five navigation callbacks; only showForgotPassword takes an argument, a Boolean flag.
 */
package app.listeners

/** Host of the login screen. */
interface LoginNavigator {
    fun openMainScreen()

    fun onLoginFailed()

    fun onCancel()

    fun openSignUp()

    fun showForgotPassword(isSplashLoginRequired: Boolean)
}
