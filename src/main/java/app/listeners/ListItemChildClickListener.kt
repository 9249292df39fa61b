package app.listeners

/** The comment list's listener: clicks on a row's avatar or delete icon and on its links. */
interface ListItemChildClickListener : ClickListener
