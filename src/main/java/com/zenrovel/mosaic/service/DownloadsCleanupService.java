/*
 * Deletes files, chosen by age, from the app's private files directory and its external cache
 * directory on a JobIntentService worker thread. The companion's start methods enqueue work with
 * one of two actions: the general cleanup action removes anything older than retentionDays from
 * both directories, while the image-cache action deletes the oldest private files until 20 MiB has
 * been counted or a file younger than 20 minutes is reached. Each step catches and logs its own
 * exceptions, so a failure ends that step without stopping the job.
 */
package com.zenrovel.mosaic.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zenrovel.mosaic.utilities.AppLog;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadsCleanupService extends JobIntentService {
	public static final Companion Companion = new Companion(null);
	private static final String cleanupAction = "zenrovel.android.service.action.downloads.cleanup";
	private static final String cleanupImAction = "zenrovel.android.service.action.downloads.cleanup.im";
	/**
	 * 20971520 bytes is 20 × 1024 × 1024, i.e. 20 MiB; trimOldestFiles stops once it has counted
	 * this many bytes.
	 */
	private static final long maxCacheBytes = 20971520;
	private static final String logTag = "DownloadsCleanupService";
	/**
	 * With the default of 3 days, the cutoff is now minus 3 × 24 × 60 × 60 × 1000 = 259,200,000
	 * ms.
	 */
	private long retentionDays = 3L;

	private final void cleanOldFiles() {
		try {
			Context applicationContext = getApplicationContext();
			File filesDir = applicationContext.getFilesDir();
			Intrinsics.checkNotNullExpressionValue(filesDir, "getFilesDir(...)");
			long currentTimeMillis = System.currentTimeMillis();
			long days = this.retentionDays;
			long hoursPerDay = 24;
			long sixty = 60;
			long millisPerSecond = 1000;
			// Files last modified strictly before this instant are deleted; a file modified
			// exactly at the cutoff is kept.
			long cutoff = currentTimeMillis - (days * hoursPerDay * sixty * sixty * millisPerSecond);
			Iterator<File> iterator = ArrayIteratorKt.iterator(filesDir.listFiles());
			while (iterator.hasNext()) {
				File next = iterator.next();
				Intrinsics.checkNotNullExpressionValue(next, "next(...)");
				File file = next;
				if (file.lastModified() < cutoff) {
					try {
						// The inner try guards only the log line's getCanonicalPath, so a failed
						// path lookup still lets the delete run.
						try {
							AppLog.debug(logTag, "Deleting old file " + file.getCanonicalPath());
						} catch (Exception e) {
							AppLog.logException(logTag, e);
						}
						file.delete();
					} catch (Exception e2) {
						AppLog.logException(logTag, e2);
					}
				}
			}
		} catch (Exception e3) {
			AppLog.logException(logTag, e3);
		}
	}

	/**
	 * Sorts oldest first, then deletes in order while fewer than maxBytes have been counted and
	 * each file is older than the cutoff. Bytes are counted before the delete, whether or not it
	 * succeeds. Example: with old files of 15, 8 and 5 MiB, the first two are deleted (15, then 23
	 * ≥ 20), and the loop stops before the third.
	 */
	private final void trimOldestFiles() {
		long maxBytes = maxCacheBytes;
		try {
			Context applicationContext = getApplicationContext();
			File filesDir = applicationContext.getFilesDir();
			Intrinsics.checkNotNullExpressionValue(filesDir, "getFilesDir(...)");
			File[] listFiles = filesDir.listFiles();
			// A null listing, returned when the path cannot be read as a directory, throws here
			// and is logged by the outer catch.
			Intrinsics.checkNotNullExpressionValue(listFiles, "listFiles(...)");
			// 1,200,000 ms is 20 minutes; no file modified within that window is deleted.
			long cutoff = System.currentTimeMillis() - 1200000L;
			Arrays.sort(listFiles, new FileAgeComparator());
			long freedBytes = 0;
			Iterator<File> iterator = ArrayIteratorKt.iterator(listFiles);
			while (iterator.hasNext()) {
				File next = iterator.next();
				Intrinsics.checkNotNullExpressionValue(next, "next(...)");
				File file = next;
				// Files are sorted oldest first, so stop at the first recent one or once enough is freed
				if (freedBytes >= maxBytes || file.lastModified() >= cutoff) {
					break;
				}
				freedBytes += file.length();
				try {
					AppLog.debug(logTag, "Deleting old file " + file.getCanonicalPath() + " bytes freeing:" + file.length() + ":file last modified:" + file.lastModified());
				} catch (Exception e) {
					AppLog.logException(logTag, e);
				}
				try {
					file.delete();
				} catch (Exception e) {
					AppLog.logException(logTag, e);
				}
			}
		} catch (Exception e2) {
			AppLog.logException(logTag, e2);
		}
	}

	private final void cleanSharedImageCache() {
		try {
			Context applicationContext = getApplicationContext();
			// getExternalCacheDir can return null, for example when shared storage is unavailable;
			// checkNotNull below then throws, and the outer catch logs it.
			File externalCacheDir = applicationContext.getExternalCacheDir();
			long currentTimeMillis = System.currentTimeMillis();
			long days = this.retentionDays;
			long hoursPerDay = 24;
			long sixty = 60;
			long millisPerSecond = 1000;
			long cutoff = currentTimeMillis - (days * hoursPerDay * sixty * sixty * millisPerSecond);
			Intrinsics.checkNotNull(externalCacheDir);
			Iterator<File> iterator = ArrayIteratorKt.iterator(externalCacheDir.listFiles());
			while (iterator.hasNext()) {
				File next = iterator.next();
				Intrinsics.checkNotNullExpressionValue(next, "next(...)");
				File file = next;
				if (file.lastModified() < cutoff) {
					try {
						try {
							AppLog.debug(logTag, "Deleting shared image cache " + file.getCanonicalPath());
						} catch (Exception e) {
							AppLog.logException(logTag, e);
						}
						file.delete();
					} catch (Exception e2) {
						AppLog.logException(logTag, e2);
					}
				}
			}
		} catch (Exception e3) {
			AppLog.logException(logTag, e3);
		}
	}

	@Override
	protected void onHandleWork(Intent intent) {
		Intrinsics.checkNotNullParameter(intent, "intent");
		AppLog.debug(logTag, "DownloadsCleanupService started");
		String action = intent.getAction();
		if (Intrinsics.areEqual(cleanupAction, action)) {
			cleanOldFiles();
			cleanSharedImageCache();
		} else if (Intrinsics.areEqual(cleanupImAction, action)) {
			trimOldestFiles();
		}
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}

		private Companion() {
		}

		public static long getMaxCacheSize() {
			return DownloadsCleanupService.maxCacheBytes;
		}

		/**
		 * Both entry points use job id 1001; JobIntentService expects a single id per service
		 * class across enqueue calls.
		 */
		public static void startCleanup(Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intent intent = new Intent(context, DownloadsCleanupService.class);
			intent.setAction(DownloadsCleanupService.cleanupAction);
			enqueueWork(context, DownloadsCleanupService.class, 1001, intent);
		}

		public static void startImageCacheCleanup(Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			Intent intent = new Intent(context, DownloadsCleanupService.class);
			intent.setAction(DownloadsCleanupService.cleanupImAction);
			enqueueWork(context, DownloadsCleanupService.class, 1001, intent);
		}
	}

}
