/*
 * Validates a username and password, posts them as a JSON login request and reports the outcome to
 * in-process listeners by local broadcast. onHandleIntent runs on the IntentService worker thread,
 * creates a VolleyHandler with this service as its callback, then calls attemptLogin; the server
 * reply arrives later through onSuccess or onError. Validation failures, no network, transport
 * errors and parsed replies each end in sendLoginBroadcast with a message, a success flag and a
 * flag set only for network and transport failures.
 */
package com.zenrovel.mosaic.service;

import com.zenrovel.mosaic.ZenrovelApp;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callbacks.ResponseCallback;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.zenrovel.mosaic.R;
import com.zenrovel.mosaic.models.UserLoginResponse;
import com.zenrovel.mosaic.utilities.AppLog;
import com.zenrovel.mosaic.utilities.AppUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.network.SharedPrefDataSupplier;
import app.network.VolleyHandler;

import app.requests.LoginRequest;

public final class AutoLoginService extends IntentService implements ResponseCallback {
	private UserLoginResponse loginResponse;
	private LoginRequest loginRequest;

	public static final Companion Companion = new Companion(null);
	/**
	 * Replaced for each intent in onHandleIntent; attemptLogin needs it set before posting.
	 */
	private VolleyHandler apiClient;

	public AutoLoginService() {
		super("AutoLoginService");
	}

	/**
	 * The password is checked only once the username is non-empty, so an empty username with a
	 * short password reports just the username error. Intrinsics.checkNotNull throws
	 * NullPointerException if either extra is missing. A missing device token becomes an empty
	 * string, and the device type is fixed to "A" before Gson serializes the request.
	 */
	private final void attemptLogin(String username, String password) {
		Intrinsics.checkNotNull(username);
		String errorMessage;
		if (username.length() < 1) {
			errorMessage = getString(R.string.validate_txt_login_username_error);
		} else {
			Intrinsics.checkNotNull(password);
			errorMessage = password.length() < 6 ? getString(R.string.validate_txt_login_password_error) : "";
		}
		// An empty errorMessage means both checks passed; any other text is broadcast as a failure
		// with the server error flag false.
		if (!Intrinsics.areEqual(errorMessage, "")) {
			sendLoginBroadcast(errorMessage, false, false);
			return;
		}
		loginRequest = new LoginRequest();
		LoginRequest loginRequest = this.loginRequest;
		Intrinsics.checkNotNull(loginRequest);
		loginRequest.setUsername(username);
		LoginRequest loginRequest2 = this.loginRequest;
		Intrinsics.checkNotNull(loginRequest2);
		loginRequest2.setPassword(password);
		String gcmDeviceRegId = new SharedPrefDataSupplier(this).getGcmDeviceRegId();
		LoginRequest loginRequest3 = this.loginRequest;
		Intrinsics.checkNotNull(loginRequest3);
		if (gcmDeviceRegId == null) {
			gcmDeviceRegId = "";
		}
		loginRequest3.setDeviceToken(gcmDeviceRegId);
		LoginRequest loginRequest4 = this.loginRequest;
		Intrinsics.checkNotNull(loginRequest4);
		loginRequest4.setDeviceType("A");
		String body = new GsonBuilder().create().toJson(this.loginRequest, LoginRequest.class);
		if (AppUtils.INSTANCE.isNetworkConnected(this)) {
			VolleyHandler volleyHandler = this.apiClient;
			Intrinsics.checkNotNull(volleyHandler);
			Intrinsics.checkNotNull(body);
			// The result arrives later through onSuccess or onError, which were registered
			// in onHandleIntent.
			volleyHandler.post(ZenrovelApp.getApiUrl() + "user/UserLogin", body, null);
			return;
		}
		// Offline case: the server error flag is true here, unlike validation failures, so
		// receivers can tell them apart.
		String string = getString(R.string.dialog_network_error);
		Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
		sendLoginBroadcast(string, false, true);
	}

	/**
	 * Only a success code of 1 succeeds, and it broadcasts an empty message. Code 0 with the
	 * message "Acc_Del" in any letter case, e.g. "acc_del", yields the account-deleted text; code
	 * 0 with another message, or any other code such as 2, yields the generic login error.
	 */
	private final void handleLoginResponse(UserLoginResponse userLoginResponse) {
		String errorMessage;
		SharedPrefDataSupplier prefs = new SharedPrefDataSupplier(this);
		boolean success = userLoginResponse.getSuccess() == 1;
		if (userLoginResponse.getSuccess() == 1) {
			// Saves the response only when its deleted field is null, empty or "null", which are
			// exactly the cases where isValidToken returns false.
			if (!isValidToken(userLoginResponse.getDeleted())) {
				prefs.saveLoginResponse(userLoginResponse, true);
			}
			errorMessage = "";
		} else {
			errorMessage = userLoginResponse.getSuccess() != 0 ? getString(R.string.login_response_error_message) : StringsKt.equals(userLoginResponse.getMessage(), "Acc_Del", true) ? getString(R.string.msg_acct_deleted) : getString(R.string.login_response_error_message);
		}
		sendLoginBroadcast(errorMessage, success, false);
	}

	/**
	 * Returns true only for a non-null, non-empty value other than "null" in any letter case, so
	 * "NULL" and "" both give false.
	 */
	private final boolean isValidToken(String getdeleted) {
		return (getdeleted == null || getdeleted.length() <= 0 || StringsKt.equals(getdeleted, "null", true)) ? false : true;
	}

	/**
	 * LocalBroadcastManager reaches only receivers in this process, which match the LOGIN_COMPLETE
	 * action and read the three extras.
	 */
	private final void sendLoginBroadcast(String message, boolean success, boolean serverError) {
		Intent intent = new Intent();
		intent.setAction("zenrovel.android.service.action.LOGIN_COMPLETE");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra("zenrovel.android.service.action.LOGIN_FAILED_MSG", message);
		intent.putExtra("zenrovel.android.service.action.LOGIN_SUCCESS", success);
		intent.putExtra("zenrovel.android.service.action.SERVER_ERROR", serverError);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
		Intrinsics.checkNotNullExpressionValue(broadcastManager, "getInstance(...)");
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onSuccess(Object obj) {
		String json = String.valueOf(obj);
		loginResponse = (UserLoginResponse) new GsonBuilder().create().fromJson(json, UserLoginResponse.class);
		UserLoginResponse userLoginResponse = loginResponse;
		AppLog.error("LOGINSERVICE", "Success Response After Parse " + userLoginResponse);
		Intrinsics.checkNotNull(userLoginResponse);
		handleLoginResponse(userLoginResponse);
	}

	@Override
	public void onResponse(Object status, Enum status2) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AppLog.debug("AutoLoginService", "Auto login service started");
		// A null intent or any other action is ignored, and no broadcast is sent.
		if (intent != null && Intrinsics.areEqual("zenrovel.android.service.action.LOGIN", intent.getAction())) {
			apiClient = new VolleyHandler(null, null);
			VolleyHandler volleyHandler = apiClient;
			Intrinsics.checkNotNull(volleyHandler);
			volleyHandler.setCallback(this);
			volleyHandler.setContext(this);
			attemptLogin(intent.getStringExtra("com.zenrovel.mosaic.service.extra.username"), intent.getStringExtra("com.zenrovel.mosaic.service.extra.password"));
		}
	}

	@Override
	public void onError(VolleyError error) {
		// Transport failures set the server error flag, like the offline case.
		String string = getString(R.string.dialog_error_volley_error_message);
		Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
		sendLoginBroadcast(string, false, true);
	}

	public static final class Companion {
		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}

		private Companion() {
		}
	}

}
