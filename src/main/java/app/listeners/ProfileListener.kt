/*
 * One parameterless call; the profile to edit is not passed in.
 */
package app.listeners

/** Opens the user's profile for editing. */
interface ProfileListener {
    fun openProfile()
}
