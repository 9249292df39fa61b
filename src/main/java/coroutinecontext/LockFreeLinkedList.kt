package coroutinecontext

private val CONDITION_FALSE = Symbol("CONDITION_FALSE")

/**
 * Hands out the private symbol so callers can compare by identity against it.
 */
fun getConditionFalse(): Any {
	return CONDITION_FALSE
}

/**
 * Unwraps a [SettingsHost] to the node it holds, otherwise casts the reference to a node.
 */
fun asNode(ref: Any?): LockFreeLinkedListNode = if (ref is SettingsHost) ref.node ?: ref as LockFreeLinkedListNode
                    else ref as LockFreeLinkedListNode
