package com.zenrovel.mosaic.utilities;

import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * ImageFileUtils manages the file paths of downloaded images.
 */
public final class ImageFileUtils {
	public static final ImageFileUtils INSTANCE = new ImageFileUtils();

	private ImageFileUtils() {
	}

	/**
	 * Value used in the downloaded image's path.
	 */
	private static String appName = "Doodlecraft";

	/**
	 * Every prefix is relative to the external storage directory and points into the one folder
	 * that getImagePath creates.
	 */
	private static String imagePathPrefix = "/" + appName + "_Mosaic/DoodlecraftTile_";

	private static String tempImagePathPrefix = "/" + appName + "_Mosaic/DoodlecraftTile_temp";

	private static String mosaicPathPrefix = "/" + appName + "_Mosaic/DoodlecraftTile_m";

	private static String mosaicTempPathPrefix = "/" + appName + "_Mosaic/DoodlecraftTile_m_temp";

	/**
	 * Gets the prefix to use when constructing the file path for an image.
	 * @return The prefix, relative to the external storage directory.
	 */
	public static String getImagePathPrefix() {
		return imagePathPrefix;
	}

	/**
	 * Gets the file path for an image. All images are put into
	 * the same public directory, and are named with the image path prefix
	 * followed by the image id and the file extension.
	 *
	 * @param imageId The id of the image.
	 * @param fileExt The file extension.
	 * @return The absolute path to the file.
	 */
	public static String getImagePath(int imageId, String fileExt) {
		String path = "";

		// Creates the shared image folder, if needed, before the path is built.
		File dir = new File(Environment.getExternalStorageDirectory() + "/" + appName + "_Mosaic");
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		try {
			// Example: id 42 with "jpg" gives the external storage directory followed by
			// /Doodlecraft_Mosaic/DoodlecraftTile_42.jpg.
			path = Environment.getExternalStorageDirectory() + getImagePathPrefix() + imageId + "." + fileExt;

		} catch (Exception e) {
			AppLog.logException("ImageUtils", e);
		}

		return path;
	}

	/**
	 * @param imageId The image id to use in the file name.
	 * @param largeImageRemoteUrl The remote image's URL; its extension is used in the file name.
	 * @return Whether the image already exists on disk.
	 */
	public static boolean isImageDownloaded(int imageId, String largeImageRemoteUrl) {
		String path = "";
        // The extension is everything after the last dot. With no dot, lastIndexOf returns -1 and
        // the whole URL is used.
        String fileExt = largeImageRemoteUrl.substring(largeImageRemoteUrl.lastIndexOf(".") + 1);
		File dir = new File(Environment.getExternalStorageDirectory() + "/" + appName + "_Mosaic");
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		try {
			// Builds the same path as getImagePath, so a file saved there is found.
			path = Environment.getExternalStorageDirectory() + getImagePathPrefix() + imageId + "." + fileExt;

		} catch (Exception e) {
			AppLog.logException("ImageUtils", e);
		}

		File file = new File(path);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Calculates the largest power-of-two sample size that keeps the decoded
	 * image at least as large as the requested dimensions.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// A size already within the request keeps 1, so images are never scaled up. Example:
		// 4000x3000 for 500x500 gives halves of 2000x1500, and doubling stops at 4, for a 1000x750
		// decode.
		if (height > reqHeight || width > reqWidth) {
			inSampleSize = 2;
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

}
