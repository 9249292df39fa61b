package app.callback

/** The activity hosting the support screen (checked by cast only). */
interface ActivityCallbacks
