/*
 * Sends the stored push registration token to the server for the logged-in session and broadcasts
 * the result to in-process listeners. Companion.startUpdate must run first: it stores a
 * SharedPrefDataSupplier in the static prefs field and starts the service in the foreground with
 * the update action. onCreate posts the foreground notification, onStartCommand moves the work to
 * a new thread, and sendUpdateRequest either posts the request or broadcasts a failure at once. A
 * successful reply updates the badge count and subscription details in prefs through
 * handleResponse, and the Companion getters expose the action and extra names that receivers
 * filter on.
 */
package com.zenrovel.mosaic.service;

import com.zenrovel.mosaic.ZenrovelApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callbacks.ResponseCallback;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.models.UpdateDeviceTokenResponse;
import com.zenrovel.mosaic.utilities.AppLog;
import com.zenrovel.mosaic.utilities.AppUtils;
import com.zenrovel.mosaic.utilities.NotificationUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.network.SharedPrefDataSupplier;
import app.network.VolleyHandler;

import requests.TokenRequest;

public final class UpdateDeviceTokenService extends Service implements ResponseCallback {
	public static final Companion Companion = new Companion(null);
	private static final String actionUpdateToken = "zenrovel.android.service.action.UPDATE_TOKEN";
	private static final String actionTokenComplete = "zenrovel.android.service.action.UPDATE_TOKEN_COMPLETE";
	private static final String extraFailedMsg = "zenrovel.android.service.action.UPDATE_FAILED_MSG";
	private static final String extraSuccess = "zenrovel.android.service.action.UPDATE_SUCCESS";
	/**
	 * Broadcast as the message when the token or session key is missing, so receivers can
	 * recognise this case through getInvalidInputs.
	 */
	private static final String invalidInputs = "invalid_inputs";
	private static final String logTag = "UpdateDeviceTokenService";
	/**
	 * Static and shared by every instance; it is set only in Companion.startUpdate, and each use
	 * checks it for null, throwing if the service was started without that call.
	 */
	private static SharedPrefDataSupplier prefs;
	private VolleyHandler apiClient;

	/**
	 * Only a success code of 1 writes the badge count, subscription status and payment type. The
	 * server's message is broadcast in every case, with success true only for code 1.
	 */
	private final void handleResponse(UpdateDeviceTokenResponse updateDeviceTokenResponse) {
		boolean success = updateDeviceTokenResponse.getSuccess() == 1;
		if (updateDeviceTokenResponse.getSuccess() == 1) {
			SharedPrefDataSupplier sharedPrefDataSupplier = prefs;
			Intrinsics.checkNotNull(sharedPrefDataSupplier);
			sharedPrefDataSupplier.setAppNotificationCount(updateDeviceTokenResponse.getAndroidBadge());
			SharedPrefDataSupplier sharedPrefDataSupplier2 = prefs;
			Intrinsics.checkNotNull(sharedPrefDataSupplier2);
			sharedPrefDataSupplier2.setInAppSubscriptionStatus(updateDeviceTokenResponse.getSubscriptionStatus());
			SharedPrefDataSupplier sharedPrefDataSupplier3 = prefs;
			Intrinsics.checkNotNull(sharedPrefDataSupplier3);
			sharedPrefDataSupplier3.setInAppPaymentType(updateDeviceTokenResponse.getPaymentType());
		}
		sendResultBroadcast(updateDeviceTokenResponse.getMessage(), success);
	}

	private final void sendResultBroadcast(String message, boolean success) {
		String tag = logTag;
		AppLog.debug(tag, "sendLoginBroadcast");
		AppLog.debug(tag, "sendLoginBroadcast Success " + success);
		AppLog.debug(tag, "sendLoginBroadcast msg " + message);
		Intent intent = new Intent();
		intent.setAction(actionTokenComplete);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(extraFailedMsg, message);
		intent.putExtra(extraSuccess, success);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
		Intrinsics.checkNotNullExpressionValue(broadcastManager, "getInstance(...)");
		broadcastManager.sendBroadcast(intent);
	}

	private final void sendUpdateRequest() {
		SharedPrefDataSupplier sharedPrefDataSupplier = prefs;
		Intrinsics.checkNotNull(sharedPrefDataSupplier);
		String gcmDeviceRegId = sharedPrefDataSupplier.getGcmDeviceRegId();
		SharedPrefDataSupplier sharedPrefDataSupplier2 = prefs;
		Intrinsics.checkNotNull(sharedPrefDataSupplier2);
		String loginUserSessionKey = sharedPrefDataSupplier2.getLoginUserSessionKey();
		// Both values must be non-null and non-empty; for example, a stored token with an empty
		// session key fails here and broadcasts invalid_inputs.
		if (gcmDeviceRegId != null && (gcmDeviceRegId.length() == 0) == false && loginUserSessionKey != null && (loginUserSessionKey.length() == 0) == false) {
			TokenRequest tokenRequest = new TokenRequest();
			tokenRequest.setToken(gcmDeviceRegId);
			String body = new GsonBuilder().create().toJson(tokenRequest, TokenRequest.class);
			Intrinsics.checkNotNullExpressionValue(body, "toJson(...)");
			if (AppUtils.INSTANCE.isNetworkConnected(this)) {
				VolleyHandler volleyHandler = apiClient;
				Intrinsics.checkNotNull(volleyHandler);
				// The session key authorizes the call. The reply comes back through onSuccess or
				// onError.
				volleyHandler.post(ZenrovelApp.getApiUrl() + "user/updatedevicetoken", body, loginUserSessionKey);
				return;
			}
			// Offline: the localized network error is broadcast as a failure without calling the
			// server.
			sendResultBroadcast(getString(R.string.dialog_network_error), false);
			return;
		}
		sendResultBroadcast(invalidInputs, false);
	}

	@Override
	public void onSuccess(Object obj) {
		// Gson maps the reply text onto UpdateDeviceTokenResponse; if parsing yields null, as for
		// a null reply turned into the text "null", checkNotNullExpressionValue throws.
		String json = String.valueOf(obj);
		Gson gson = new GsonBuilder().create();
		Intrinsics.checkNotNullExpressionValue(gson, "create(...)");
		Object parsed = gson.fromJson(json, UpdateDeviceTokenResponse.class);
		Intrinsics.checkNotNullExpressionValue(parsed, "fromJson(...)");
		handleResponse((UpdateDeviceTokenResponse) parsed);
	}

	@Override
	public void onResponse(Object status, Enum status2) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		Intrinsics.checkNotNullParameter(intent, "intent");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A service started through startForegroundService must call startForeground soon after it
		// starts, so onCreate does this before any work. Android 10 (API 29) added the overload
		// that takes a service type.
		if (Build.VERSION.SDK_INT >= 29) {
			// 1 is the data sync foreground service type
			startForeground(12, NotificationUtils.INSTANCE.buildNotification(this, 122), 1);
			return;
		}
		startForeground(12, NotificationUtils.INSTANCE.buildNotification(this, 122));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intrinsics.checkNotNullParameter(intent, "intent");
		// onStartCommand runs on the main thread, so creating the client and sending the request
		// happen on a separate thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent2 = intent;
				AppLog.debug(logTag, "UpdateDeviceTokenService started");
				if (intent2 != null) {
					String action = intent2.getAction();
					if (Intrinsics.areEqual(actionUpdateToken, action)) {
						apiClient = new VolleyHandler(null, null);
						VolleyHandler volleyHandler = apiClient;
						Intrinsics.checkNotNull(volleyHandler);
						volleyHandler.setCallback(UpdateDeviceTokenService.this);
						volleyHandler.setContext(UpdateDeviceTokenService.this);
						sendUpdateRequest();
						stopSelf();
					}
				}
			}
		});
		thread.start();
		// START_NOT_STICKY
		return 2;
	}

	@Override
	public void onError(VolleyError error) {
		// Transport failures broadcast the localized Volley error text with success false.
		sendResultBroadcast(getString(R.string.dialog_error_volley_error_message), false);
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}

		private Companion() {
		}

		public static String getActionTokenComplete() {
			return UpdateDeviceTokenService.actionTokenComplete;
		}

		public static String getExtraSuccess() {
			return UpdateDeviceTokenService.extraSuccess;
		}

		public static String getExtraFailedMsg() {
			return UpdateDeviceTokenService.extraFailedMsg;
		}

		public static String getInvalidInputs() {
			return UpdateDeviceTokenService.invalidInputs;
		}

		/**
		 * Must be used to start the service, because it initializes the static prefs that
		 * sendUpdateRequest and handleResponse read.
		 */
		public static void startUpdate(Context context) {
			Intrinsics.checkNotNullParameter(context, "context");
			AppLog.debug(UpdateDeviceTokenService.logTag, "UpdateDeviceTokenService: startUpdateDeviceTokenAPI");
			UpdateDeviceTokenService.prefs = new SharedPrefDataSupplier(context);
			Intent intent = new Intent(context, UpdateDeviceTokenService.class);
			intent.setAction(UpdateDeviceTokenService.actionUpdateToken);
			context.startForegroundService(intent);
		}
	}

}
