package tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TaskLauncher {
/**
 * Runs [onPreExecute], then [doInBackground] on a background dispatcher, then
 * [onPostExecute] with its result in the scope's context
 */
fun <t> launchTask(scope: CoroutineScope, interfaceType: Array<String> = arrayOf(),
                                        onPreExecute: () -> Unit,
                                        doInBackground: () -> t,
                                        onPostExecute: (t) -> Unit
) = scope.launch {
    onPreExecute()
    // Suspends until doInBackground returns, so onPostExecute runs afterwards in the scope's own
    // context, with the result.
    val result = withContext(Dispatchers.Default) {
       doInBackground()
    }
    onPostExecute(result)
}
}
