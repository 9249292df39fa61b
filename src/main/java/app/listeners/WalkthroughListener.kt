package app.listeners

/** The waterfall's walkthrough listener, handed to WalkthroughHelper like the other screens'. */
interface WalkthroughListener : CommentActionListener
