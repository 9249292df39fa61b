/*
 * Six constants in declaration order, so compareTo ranks SIGN_UP_FRAG_ENUM_I_AGREE_TOS last.
 */
package app.codes;

public enum SignUpStep {
    SIGN_UP_FRAG_ENUM_ONE,
    SIGN_UP_FRAG_ENUM_TWO,
    SIGN_UP_FRAG_ENUM_THREE,
    SIGN_UP_FRAG_ENUM_FOUR,
    SIGN_UP_FRAG_ENUM_FIVE,
    SIGN_UP_FRAG_ENUM_I_AGREE_TOS
}
