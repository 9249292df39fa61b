/*
 * Request body for uploading a tile, which Gson turns into JSON under the annotated keys. Callers
 * build it with the no-argument constructor and the setters. The class has no getters, so its
 * values leave only through serialization, by Gson or by Java serialization since it is
 * Serializable. Unset String fields stay null and userId stays 0.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class UploadTileRequest implements Serializable {

    /**
     * A primitive int, so an unset user id is sent as 0 rather than omitted.
     */
    @SerializedName("user_id")
    private int userId;

    @SerializedName("tile_name")
    private String tileName;

    @SerializedName("surface")
    private String surface;

    @SerializedName("color")
    private String color;

    @SerializedName("ink")
    private String ink;

    @SerializedName("tile_type")
    private String tileType;


    @SerializedName("description")
    private String description;

    /**
     * Latitude and longitude are sent as Strings, so callers format the coordinates themselves
     * before calling the setters.
     */
    @SerializedName("latitude")
    private String latitude;

    /**
     * This key starts with a capital letter, unlike the lowercase underscore keys around it. Gson
     * matches keys exactly, so the literal must stay as written.
     */
    @SerializedName("SessionKey")
    private String sessionKey;
    @SerializedName("longitude")
    private String longitude;

    /**
     * The key literal must match the receiver's spelling exactly, since Gson writes it unchanged.
     */
    @SerializedName("permisson_type")
    private String permissionType;

    @SerializedName("creators_name")
    private String creatorsName;

    @SerializedName("view_mode")
    private String viewMode;

    public UploadTileRequest() {


    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreatorsName(String creatorsName) {
        this.creatorsName = creatorsName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInk(String ink) {
        this.ink = ink;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public void setTileName(String tileName) {
        this.tileName = tileName;
    }

    public void setTileType(String tileType) {
        this.tileType = tileType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }
}
