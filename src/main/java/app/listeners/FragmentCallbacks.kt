package app.listeners

/** The activity hosting the message compose screen (checked by cast only). */
interface FragmentCallbacks
