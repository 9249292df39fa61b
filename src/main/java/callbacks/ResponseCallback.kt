/*
 * All three callbacks take nullable arguments; MainActivity forwards onResponse to onSuccess and
 * ignores the tag.
 */
package callbacks

import com.android.volley.VolleyError

/**
 * Receives the results of VolleyHandler: a plain reply, a reply tagged with the request's enum
 * (getWithCallback / postWithCallback), or the error.
 */
interface ResponseCallback {
    fun onSuccess(response: Any?)

    fun onResponse(response: Any?, requestType: Enum<*>?)

    fun onError(error: VolleyError?)
}
