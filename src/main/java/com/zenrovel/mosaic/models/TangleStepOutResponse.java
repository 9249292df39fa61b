/*
 * Holds a reply parsed by Gson that puts string success, code and message fields beside the same
 * item fields that TangleStepOutModel uses: id, names, hash tag, instruction file, three thumbnail
 * paths and two dates. Because these sit flat, one reply carries exactly one item. Any missing
 * string key stays null, and a missing id leaves 0.
 */
package com.zenrovel.mosaic.models;

import com.google.gson.annotations.SerializedName;

public final class TangleStepOutResponse {
    @SerializedName("success")
    private String success;

    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("id")
    private int id;

    @SerializedName("tangle_name")
    private String tangleName;

    @SerializedName("designer_name")
    private String designerName;

    @SerializedName("creator_name")
    private String creatorName;

    @SerializedName("hash_tag")
    private String hashTag;

    @SerializedName("instruction_file")
    private String instructionFile;

    @SerializedName("thumb_path")
    private String thumbPath;

    @SerializedName("thumb_path_150")
    private String thumbPath150;

    @SerializedName("thumb_path_300")
    private String thumbPath300;

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("modified_date")
    private String modifiedDate;
}
