/*
 * A Parcelable carrier for one tile to be uploaded, so it can travel between Android components
 * inside an Intent or Bundle. writeToParcel writes five fields and the Parcel constructor reads
 * them back in the same order: tileId, label, tileCount, imagePath, tileType. Changing either
 * side's order or count without the other shifts every later value. rowCount is neither written
 * nor read, so a copy rebuilt from a parcel has rowCount 0.
 */
package com.zenrovel.mosaic.models;

import android.os.Parcel;
import android.os.Parcelable;

public final class UploadTileModel implements Parcelable {

    /**
     * Each int was written with writeValue as a boxed Integer, and the (int) cast unboxes the
     * result of readValue. int.class and String.class both give a null class loader, which Parcel
     * accepts for these built-in types.
     */
    protected UploadTileModel(Parcel in) {
        tileId = (int) in.readValue(int.class.getClassLoader());
        label = (String) in.readValue(String.class.getClassLoader());
        tileCount = (int) in.readValue(int.class.getClassLoader());
        imagePath = (String) in.readValue(String.class.getClassLoader());
        tileType = (int) in.readValue(int.class.getClassLoader());
    }



    private int tileId;
    private String label;
    private int tileCount;
    private int rowCount;
    private String imagePath;
    private int tileType;


    public UploadTileModel() {
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getTileId() {
        return tileId;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(tileId);
        dest.writeValue(label);
        dest.writeValue(tileCount);
        dest.writeValue(imagePath);
        dest.writeValue(tileType);
    }
    public int getTileCount() {
        return tileCount;
    }


    public int getRowCount() {
        return rowCount;
    }

    public int getTileType() {
        return tileType;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTileId(int tileId) {
        this.tileId = tileId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTileCount(int tileCount) {
        this.tileCount = tileCount;
    }

    public void setType(int type) {
        this.tileType = type;
    }


    /**
     * Android calls createFromParcel to rebuild instances. newArray fills every slot with a fresh
     * default instance, so the array it returns has no null entries.
     */
    public static final Creator<UploadTileModel> CREATOR = new Creator<UploadTileModel>() {
        @Override
        public UploadTileModel createFromParcel(Parcel in) {
            return new UploadTileModel(in);
        }

        @Override
        public UploadTileModel[] newArray(int size) {
            UploadTileModel[] arr = new UploadTileModel[size];
            for(int i=0;i<arr.length;i++)
                arr[i] = new UploadTileModel();
            return arr;
        }
    };
}
