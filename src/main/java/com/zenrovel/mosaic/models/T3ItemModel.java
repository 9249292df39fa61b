/*
 * Holds one item parsed by Gson with an id, title, description, status, tangle type, timestamps,
 * expiry date, position, image and video thumbnail and URL. Only the title and video thumbnail can
 * be changed after parsing.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class T3ItemModel implements Serializable {
    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getId() {
        return this.id;
    }

    public final String getImage() {
        return this.image;
    }

    public final String getTangleType() {
        return this.tangleType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getVideoThumb() {
        return this.videoThumb;
    }

    public final String getVideoUrl() {
        return this.videoUrl;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final void setVideoThumb(String str) {
        this.videoThumb = str;
    }

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("tangle_type")
    private String tangleType;

    @Expose
    @SerializedName("created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("expiry_date")
    private String expiryDate;

    /**
     * An int, so a missing key gives 0.
     */
    @Expose
    @SerializedName("position")
    private int position;

    /**
     * image, video_thumb and video_url are separate keys, so an item can carry any mix of them.
     */
    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("video_thumb")
    private String videoThumb;

    @Expose
    @SerializedName("video_url")
    private String videoUrl;
}
