/*
 * Both calls take the tag's text, which may be null.
 */
package app.listeners

/** Opens the results for an @mention or a #hashtag clicked in comments. */
interface TagListener {
    fun onMentionQuery(userName: String?)

    fun onHashTagClicked(hashTag: String?)
}
