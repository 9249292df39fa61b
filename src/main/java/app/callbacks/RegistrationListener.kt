/*
 * A single parameterless callback; it carries no user data with it.
 */
package app.callbacks

/** Told when sign-up step one has registered the user. */
interface RegistrationListener {
    fun onRegistrationComplete()
}
