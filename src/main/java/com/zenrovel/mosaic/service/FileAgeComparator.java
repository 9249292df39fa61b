/*
 * Orders files by last-modified time, oldest first, so that Arrays.sort in DownloadsCleanupService
 * puts the oldest files ahead of newer ones for deletion.
 */
package com.zenrovel.mosaic.service;

import java.io.File;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class FileAgeComparator implements Comparator<File> {

	public int compareByLastModified(File f1, File f2) {
		Intrinsics.checkNotNullParameter(f1, "f1");
		Intrinsics.checkNotNullParameter(f2, "f2");
		return Intrinsics.compare(f1.lastModified(), f2.lastModified());
	}

	@Override
	public int compare(File f1, File f2) {
		return compareByLastModified(f1, f2);
	}
}
