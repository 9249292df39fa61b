package app.listeners

/** The activity hosting the comment screens (checked by cast only). */
interface ActivityHost
