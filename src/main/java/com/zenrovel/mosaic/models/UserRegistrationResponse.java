/*
 * Gson model for a registration reply: status fields, the session key and the new account's id,
 * username, mosaic name, email and names. Unlike the login reply, the id and code are Strings, and
 * success is a boxed Integer.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class UserRegistrationResponse implements Serializable {

    /**
     * A boxed Integer, so getSuccess returns null when success is missing. Comparing the result
     * with an int literal then throws NullPointerException.
     */
    @SerializedName("success")
    private Integer success;

    @SerializedName("msg")
    private String message;

    @SerializedName("code")
    private String code;

    @SerializedName("val_code")
    private String validationCode;

    @SerializedName("session_key")
    private String sessionKey;

    /**
     * The id is kept as a String. A numeric JSON id arrives as its text, for example 42 becomes
     * "42".
     */
    @SerializedName("id")
    private String userId;

    @SerializedName("username")
    private String username;

    @SerializedName("mosaicname")
    private String mosaicName;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    public UserRegistrationResponse() {

    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns the id as text. Callers that need a number must parse it, which throws on null or
     * non-numeric values.
     */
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
        return success;
    }

    public String getUsername() {
        return username;
    }

    public String getMosaicName() {
        return mosaicName;
    }
}
