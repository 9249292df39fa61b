/*
 * Four plain constants with no state; ordinal() follows declaration order.
 */
package app.codes;

public enum CommentApi {

    COMMENT_API_GETCOMMENTS,
    COMMENT_API_ADDCOMMENT,
    COMMENT_API_DELETE,
    COMMENT_API_USER_PROFILE
}
