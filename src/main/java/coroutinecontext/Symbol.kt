/*
 * Example: Symbol("done") prints as <done>; two Symbols with the same name are still different.
 */
package coroutinecontext

/** A unique marker value, compared by identity; [symbol] only names it in toString. */
internal class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
