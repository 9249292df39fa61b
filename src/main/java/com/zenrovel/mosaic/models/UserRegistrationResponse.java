package com.zenrovel.mosaic.models;

import java.io.Serializable;

import v4.c_2;

/**
 * userId and code are Strings here, while UserLoginResponse holds id and code as ints. Parse them
 * before comparing across the two.
 */
public final class UserRegistrationResponse implements Serializable {

    @c_2("success")
    private Integer success;

    @c_2("msg")
    private String message;

    @c_2("code")
    private String code;

    @c_2("val_code")
    private String validationCode;

    @c_2("session_key")
    private String sessionKey;

    @c_2("id")
    private String userId;

    @c_2("username")
    private String username;

    @c_2("mosaicname")
    private String mosaicName;

    @c_2("email")
    private String email;

    @c_2("first_name")
    private String firstName;

    @c_2("last_name")
    private String lastName;

    public UserRegistrationResponse() {

    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserId() {
        return userId;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Get Message
     * @return message
     */
    public String getMessage() {
        return message;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Get Success value
     * @return success int value
     */
    public Integer getSuccess() {
        // success is an Integer and may be null, despite the comment above calling it an int
        // value.
        return success;
    }

    public String getUsername() {
        return username;
    }

    public String getMosaicName() {
        return mosaicName;
    }
}
