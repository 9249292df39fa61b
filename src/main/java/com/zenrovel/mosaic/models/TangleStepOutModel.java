/*
 * Holds one entry parsed by Gson: an id, a tangle name, designer and creator names, a hash tag, an
 * instruction file path, thumbnail paths at default, 150 and 300 sizes, and created and modified
 * dates. Fields are read through getters only.
 */
package com.zenrovel.mosaic.models;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public final class TangleStepOutModel implements Serializable {
    public final int getId() {
        return this.id;
    }

    public final String getCreatedDate() {
        return this.createdDate;
    }

    public final String getCreatorName() {
        return this.creatorName;
    }

    public final String getDesignerName() {
        return this.designerName;
    }

    public final String getHashTag() {
        return this.hashTag;
    }

    public final String getInstructionFile() {
        return this.instructionFile;
    }

    public final String getModifiedDate() {
        return this.modifiedDate;
    }

    public final String getTangleName() {
        return this.tangleName;
    }

    public final String getThumbPath() {
        return this.thumbPath;
    }

    /**
     * Returns the thumb_path_300 value. The thumb_path_150 key is parsed into its own field.
     */
    public final String getThumbPath300() {
        return this.thumbPath300;
    }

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

    /**
     * Holds the instruction_file value as sent, with no check on its form.
     */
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
