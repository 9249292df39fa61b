/*
 * Uploads one tile image per start request to the server as a multipart POST, running as a
 * foreground service. A caller uses startUpload, which packs the tile id and tile object into an
 * intent. Each start command then runs uploadTile on its own worker thread, which parses the JSON
 * reply. On success the thread marks the tile record as uploaded, deletes the local image file and
 * broadcasts the outcome in-process. The worker threads share pendingTileIds, and the service
 * stops itself when that list empties.
 */
package com.zenrovel.mosaic.service;

import com.zenrovel.mosaic.ZenrovelApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import app.database.UploadTileDao;
import core.SessionManager;
import com.zenrovel.mosaic.models.UploadTileModel;
import com.zenrovel.mosaic.models.MutipartImageUploadModel;
import com.zenrovel.mosaic.utilities.AppUtils;
import com.zenrovel.mosaic.utilities.NotificationUtils;
import com.zenrovel.mosaic.utilities.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class UploadImageService extends Service {
    public static String TAG = "UploadImageService";
    /**
     * Holds the ids of uploads in progress. Each worker adds its id on entry and removes it when
     * finished. Every access synchronizes on the list itself because several worker threads touch
     * it at once.
     */
    ArrayList pendingTileIds = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Entering the foreground here, under notification id 10, meets the platform rule on API
        // 26 and later. A service launched through startForegroundService must call
        // startForeground promptly.
        startForeground(10, NotificationUtils.INSTANCE.buildNotification(this, 120));
    }

    @Override
    public int onStartCommand(final Intent startIntent, int flags, int startId) {
        // Start Helper Thread
        Thread helperThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.debug(TAG, "Upload service started");
                if (startIntent != null) {
                    final String action = startIntent.getAction();
                    if ("zenrovel.android.service.action.UploadImage".equals(action)) {
                        // If the extra is missing, the tile id defaults to 0.
                        final int tileId = startIntent.getIntExtra("com.zenrovel.mosaic.service.extra.tileid", 0);
                        synchronized (pendingTileIds) {
                            pendingTileIds.add(tileId);
                        }
                        // The object is null if the caller passed none; in that case only the
                        // database update below is skipped.
                        final UploadTileModel obj = startIntent.getExtras().getParcelable("com.zenrovel.mosaic.service.extra.tileobj");
                        // The result is null when the image file name is empty, the HTTP status is
                        // not 200 or 201, or an I/O or JSON error was caught.
                        MutipartImageUploadModel response = uploadTile(tileId);
                        try {
                            String filename = AppUtils.INSTANCE.getImageFileName(UploadImageService.this, tileId);
                            // A tile counts as uploaded when the reply code is 200 or the
                            // duplicate code is 201, so a tile the server already holds is also
                            // cleaned up locally.
                            if (response != null && (response.getCode() == 200 || response.getDuplicateCode() == 201) && !filename.isEmpty()) {
                                Context con = getApplicationContext();
                                File path = con.getFilesDir();
                                File file = new File(path, filename);
                                UploadTileDao mDbMg = new UploadTileDao(con);
                                if (obj != null) {
                                    // A tile count of 1 marks the stored record as uploaded before
                                    // it is saved.
                                    obj.setTileCount(1);
                                    mDbMg.updateUpload(obj);
                                }
                                if (file.exists()) {
                                    // The local image is removed only after a successful reply, so
                                    // a failed upload leaves the file in place.
                                    file.delete();
                                    AppLog.debug(TAG, "File deleted after upload");
                                }
                            }
                        } catch (Exception e) {
                            AppLog.logException(TAG, e);
                        }
                        // The result is broadcast for every outcome, including a null response,
                        // which reports failure.
                        broadcastUploadResult(response);

                        synchronized (pendingTileIds) {
                            // indexOf matches the boxed id, and remove(int) then deletes that
                            // position, so only one entry goes even if the same tile was started
                            // twice.
                            if (pendingTileIds.indexOf(tileId) != -1) {
                                pendingTileIds.remove(pendingTileIds.indexOf(tileId));
                            }

                            if (pendingTileIds.isEmpty()) {
                                // The service stops only once no other worker still has an id in
                                // the list.
                                stopSelf();
                            }
                        }
                    }
                }
            }
        });
        helperThread.start();
        // If the process is killed, the system does not recreate the service to redeliver this
        // request.
        return START_NOT_STICKY;
    }

    /**
     * Starts this service to upload the image of the given tile.
     */
    public static void startUpload(Context context, int i, UploadTileModel tileObj) {
        Intent intent = new Intent(context, UploadImageService.class);
        intent.setAction("zenrovel.android.service.action.UploadImage");
        intent.putExtra("com.zenrovel.mosaic.service.extra.tileid", i);
        Bundle _bundle = new Bundle();
        _bundle.putParcelable("com.zenrovel.mosaic.service.extra.tileobj",tileObj);
        intent.putExtras(_bundle);
        // From API 26 on, a background caller must use startForegroundService, which onCreate
        // answers with startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private MutipartImageUploadModel uploadTile(int tileId) {
        AppLog.debug(TAG, "Tile  code="+tileId);
        String filename = AppUtils.INSTANCE.getImageFileName(this, tileId);
        // Without a file name there is nothing to send, and the caller treats null as a failure.
        if (filename.isEmpty()) {
            return null;
        }

        MutipartImageUploadModel wResponse = null;
        try {
            Context con = getApplicationContext();
            File path = con.getFilesDir();
            File file = new File(path, filename);

            HttpClient httpclient = new DefaultHttpClient();
            BasicHttpContext httpContext = new BasicHttpContext();

            double fileSize = (double) file.length();
            // For example, 2,097,152 bytes become 2048 KB, then 2.0 MB. The second logged figure,
            // 2048, is the size in KB.
            fileSize = fileSize / 1024; // get size in Kb
            fileSize = fileSize / 1024; // get size in Mb
            AppLog.debug(TAG, "Uploading image of size=" + fileSize + "mb, " + (fileSize*1024));

            HttpPost httpPost = new HttpPost(ZenrovelApp.getApiUrl() + "tiles/uploadtile");
            httpPost.setHeader("Authorization",
                    "YOUR_API_AUTHORIZATION");
            // The session key is sent twice, as this header and again as a form part below.
            httpPost.setHeader("SessionKey", (new SessionManager(this)).getSessionKey());

            MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
            FileBody fb = new FileBody(file);
            multipartBuilder.addPart("tile_file_name", fb);
            multipartBuilder.addPart("tile_id", new StringBody(String.valueOf(tileId)));
            multipartBuilder.addPart("SessionKey", new StringBody(new SessionManager(getApplicationContext()).getSessionKey()));

            httpPost.setEntity(multipartBuilder.build());

            // This call blocks the worker thread until the server replies or an I/O error is
            // thrown.
            HttpResponse httpResp = httpclient.execute(httpPost, httpContext);
            AppLog.debug(TAG, "http response =" +httpResp.toString());
            StatusLine statusLine = httpResp.getStatusLine();
            AppLog.debug(TAG, "status line  code =" +statusLine.getStatusCode());
            AppLog.debug(TAG, "status line  msg =" +statusLine.getReasonPhrase());
            // Only 200 and 201 bodies are parsed. Any other status is logged, and wResponse stays
            // null.
            if (httpResp.getStatusLine().getStatusCode() == 200 || httpResp.getStatusLine().getStatusCode() == 201) {
                // Response from server
                InputStream reader = httpResp.getEntity().getContent();

                if (reader != null) {
                    Reader fReader = new InputStreamReader(reader);
                    wResponse = new GsonBuilder().create().fromJson(fReader, MutipartImageUploadModel.class);
                    if (wResponse != null) {
                        AppLog.debug(TAG,"wResponse success code=" + wResponse.getSuccess());
                        AppLog.debug(TAG,"wResponse dup code =" + wResponse.getDuplicateCode());
                        AppLog.debug(TAG,"wResponse code =" + wResponse.getCode());
                        // A duplicate reply with code 201 is forced to success 1, so
                        // broadcastUploadResult reports it as succeeded. For example, success 0
                        // with duplicate code 201 becomes success 1.
                        if (wResponse.getDuplicateCode() == 201) {
                            wResponse.setSuccess(1);
                        }
                    }
                    try {
                        fReader.close();
                        reader.close();
                    } catch( Exception ex) {
                        AppLog.logException(TAG, ex);
                    }
                }
            }else{
                AppLog.INSTANCE.error(TAG,"Server responded with status code: " + httpResp.getStatusLine().getStatusCode());
            }
        } catch (UnsupportedEncodingException e) {
            AppLog.logException(TAG,e);
        }catch (ClientProtocolException e) {
            AppLog.logException(TAG,e);
        } catch (IOException e2) {
            AppLog.logException(TAG,e2);
        } catch (JsonParseException e3) {
            AppLog.logException(TAG,e3);
        }

        return wResponse;
    }

    private void broadcastUploadResult(MutipartImageUploadModel response) {
        final Intent intent = new Intent();
        intent.setAction("zenrovel.android.service.action.UPLOAD_COMPLETE");
        intent.addCategory("android.intent.category.DEFAULT");
        boolean succeeded = false;
        // Success requires a non-null response whose success flag is 1, either from the server or
        // set for duplicates in uploadTile.
        if (response != null && response.getSuccess() == 1) {
            succeeded = true;
        }

        intent.putExtra("zenrovel.android.service.action.UPLOAD_SUCCESS", succeeded);
        // The local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }
}
