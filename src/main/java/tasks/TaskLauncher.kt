package tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [onPreExecute], then [doInBackground] on a background dispatcher, then
 * [onPostExecute] with its result in the scope's context
 */
fun <t : Any> CoroutineScope.launchTask(interfaceType: Array<String>,
                                        onPreExecute: () -> Unit,
                                        doInBackground: () -> t,
                                        onPostExecute: (t) -> Unit
) = launch {
    onPreExecute()
    // Suspends until doInBackground returns, so onPostExecute runs afterwards in the scope's own
    // context, with the result.
    val result = withContext(Dispatchers.Default) {
       doInBackground()
    }
    onPostExecute(result)
}
