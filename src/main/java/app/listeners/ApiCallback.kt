/*
 * The action code is a plain Int, so values outside the four listed ones arrive unchecked.
 */
package app.listeners

/**
 * Result of a CommonDialogFragment: onConfirm() when its OK button confirms, onAction(code) for
 * 1 request permissions, 2 open settings, 3 in-app purchase alert, 4 leave the walkthrough.
 */
interface ApiCallback {
    fun onConfirm()

    fun onAction(action: Int)
}
