/*
 * Two callbacks: a pending flag, and the filled-in sign-up details as one object.
 */
package app.callbacks

import app.requests.SignUpDetails

/** Host of the sign-up profile step: true hides the toolbar while the camera shows. */
interface SignUpHost {
    fun setSyncPending(pending: Boolean)

    fun onDetailsEntered(signUpDetails: SignUpDetails)
}
