/*
 * Non-instantiable helper that opens the file through android.media.ExifInterface on every call
 * and reads one integer tag; an IOException from opening or parsing the file reaches the caller.
 */
package com.zenrovel.mosaic.utilities;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF orientation of an image file.
 */
public final class ImageOrientation {
    private ImageOrientation() {
    }

    /**
     * One of the ExifInterface.ORIENTATION_* values; ORIENTATION_NORMAL when the file has no tag.
     */
    public static int getOrientation(String path) throws IOException {
        return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }
}
