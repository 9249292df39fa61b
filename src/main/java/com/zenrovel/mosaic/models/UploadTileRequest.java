package com.zenrovel.mosaic.models;

import java.io.Serializable;

import v4.c_2;

/**
 * Built through setters only; there are no getters. Unset strings stay null and userId stays 0.
 */
public final class UploadTileRequest implements Serializable {

    @c_2("user_id")
    private int userId;

    @c_2("tile_name")
    private String tileName;

    @c_2("surface")
    private String surface;

    @c_2("color")
    private String color;

    @c_2("ink")
    private String ink;

    @c_2("tile_type")
    private String tileType;


    @c_2("description")
    private String description;

    /**
     * latitude and longitude are Strings, so the caller decides how the numbers are formatted
     * before setting them.
     */
    @c_2("latitude")
    private String latitude;

    /**
     * This annotation string is "SessionKey", unlike the lower-case underscore keys on the other
     * fields.
     */
    @c_2("SessionKey")
    private String sessionKey;
    @c_2("longitude")
    private String longitude;

    @c_2("permisson_type")
    private String permissionType;

    @c_2("creators_name")
    private String creatorsName;

    @c_2("view_mode")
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

    /**
     * Stores the session key as given, with no checks on null or empty values.
     */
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
