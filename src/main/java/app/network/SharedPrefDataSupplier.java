/*
 * Persists the logged-in user's profile, in-app payment state, walkthrough flags, display and
 * notification settings, and saved search filters as keyed entries in the inherited
 * PreferenceStore. Every store-backed getter rereads its key with a fixed fallback, copies the
 * result into the matching field and returns it. Every setter writes both the field and the store,
 * so the fields only mirror the last value read or written. saveLoginResponse copies a server
 * login response into these entries in one pass. resetSettings and clearSearchPreferences drop
 * groups of keys so that later reads return their fallbacks, while syncPending and pendingValue
 * live only in memory.
 */
package app.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrovel.mosaic.models.UserLoginResponse;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * This class will provide the all data stored in SharedPrefereces
 */
public final class SharedPrefDataSupplier extends PreferenceStore {

    /**
     * Mirror fields: each holds whatever its accessor last read or wrote. No store-backed getter
     * consults its field before reading, so changing a field directly has no effect on later
     * reads.
     */
    private boolean appCameraFlashOn;
    private @Nullable String searchGroup;
    private @Nullable String searchHashTagHeader;
    private @Nullable String searchSurface;
    private @Nullable String searchColor;
    private @Nullable String searchInk;
    private @Nullable String searchType;
    private @Nullable String searchPrivacy;
    private @Nullable String searchClearAll;
    private @Nullable String searchHashTagInput;
    private @Nullable String searchCountry;
    private @Nullable String searchMessageDate;
    private @Nullable String searchPostedDate;
    private @Nullable String searchCity;
    private @Nullable String searchAge;
    private @Nullable String searchMessageSender;
    private @Nullable String searchArtistName;
    private int appNotificationCount;
    private boolean walkthroughShown;
    private boolean mytileWalkthroughShown;
    private boolean walkthroughRunning;
    private boolean waterfallWalkthroughDone;
    private int walkInfoStatus;

    private @Nullable String loginUserName;
    private @Nullable String loginUserPassword;
    private @Nullable String loginUserSessionKey;
    private @Nullable String loginUserProfileImg;
    private @Nullable String loginUserFName;
    private @Nullable String loginUserNewsSubs;
    private @Nullable String loginUserCountryName;
    private @Nullable String loginUserLName;
    private @Nullable String loginUserMosaicName;
    /**
     * Seeded to -1 in the constructor, the same value getLoginUserId returns when no id is stored,
     * rather than the 0 Java would give an unset int.
     */
    private int loginUserId;
    private int inAppPaymentType;
    private int inAppSubscriptionStatus;
    private boolean uploadTileFirstTime;
    private @Nullable String gcmDeviceRegId;
    private @Nullable String loginUserLat;
    private @Nullable String loginUserLong;
    private @Nullable String settingsDispAutoRunSecs;
    private @Nullable String settingsDispSpeedDelay;
    private @Nullable String cachedDate;
    /**
     * No store key backs this field. setPendingValue and getPendingValue touch only the field, so
     * the value is lost when a new instance is created.
     */
    private @Nullable String pendingValue;

    /**
     * Like pendingValue, this field is held only in memory: setSyncPending never writes it to the
     * store.
     */
    private boolean syncPending;
    private boolean settingsLocation;
    private boolean settingsDispAutoRun;
    private boolean appNotificationReceived;
    private boolean settingsDispShakeShuffle;
    private boolean settingsNotificationAppreciation;
    private boolean settingsNotificationComment;
    private boolean settingsNotificationMessage;
    private boolean settingsNotificationArtwork;
    private @Nullable String settingsDispTileNo;
    private @Nullable String settingsDispTileType;

    private static final String TAG = "SharedPrefDataSupplier";
    public static final Companion Companion = new Companion();

    /**
     * login user related data
     */
    private static final String keyLoginUserName = "login_user_name";
    /**
     * These key texts are what sits in the device's stored data. Changing any of them makes values
     * saved under the old text unreachable, and the getters then return their fallbacks.
     */
    private static final String keyLoginUserPwd = "login_user_password";
    private static final String keyLoginUserCountryName = "login_user_country_name";
    private static final String keyLoginUserImg = "login_user_profile_img";

    private static final String keyLoginSessionKey = "login_user_session_key";
    private static final String keyLoginFName = "login_user_f_name";
    private static final String keyLoginLName = "login_user_l_name";
    private static final String keyLoginUserId = "login_user_id";
    private static final String keyLoginSubsNews = "login_user_news_subs";

    private static final String keyLoginPaymentType = "in_app_payment_type";
    private static final String keyLoginSubscriptionStatus = "in_app_subscription_status";
    /**
     * The key text is matched exactly as written, spelling included, against entries already
     * stored, so it has to stay as it is for existing data to be found.
     */
    private static final String keyAppNotificationRecieved = "app_notification_recieved";
    private static final String keyAppNotificationCount = "app_notification_count";
    private static final String keyLoginUserMosaicName = "login_user_mosaic_name";
    private static final String keyGcmDeviceRegistrationId = "gcm_device_reg_id";
    private static final String keyLoginUserLatitude = "login_user_lat";
    private static final String keyLoginUserLongitude = "login_user_long";
    private static final String keyUploadTileFirstTime = "upload_tile_first_time";
    private static final String keyWalkthroughShown = "walkthrough_shown";
    private static final String keyMytileWalkthroughShown = "mytile_walkthrough_shown";
    private static final String keyWalkthroughRunning = "walkthrough_running";
    private static final String keyWaterfallWalkthroughDone = "waterfall_walkthrough_done";
    private static final String keyWalkInfoStatus = "walk_info_status";

    /**
     * settings related data
     */
    private static final String keySettingsLocation = "settings_location";
    private static final String keySettingsDispAutoRun = "settings_disp_auto_run";
    private static final String keySettingsDispAutoRunSecs = "settings_disp_auto_run_secs";
    private static final String keySettingsDispShakeShuffle = "settings_disp_shake_shuffle";
    private static final String keySettingsDispSpeedDelay = "settings_disp_speed_delay";
    private static final String keySettingsNotificationAppreciation = "settings_notification_appreciation";
    private static final String keySettingsNotificationComment = "settings_notification_comment";
    private static final String keySettingsNotificationMessage = "settings_notification_message";
    private static final String keySettingsNotificationArtwork = "settings_notification_artwork";
    private static final String keySettingsDispTileNo = "settings_disp_tile_no";
    private static final String keySettingsDispTileType = "settings_disp_tile_type";

    /**
     * search tile related data
     */
    private static final String mTvSearchGroupString = "mTvSearchGroupString";
    /**
     * Each search key uses its constant's own name as the stored text. All sixteen are removed
     * together by clearSearchPreferences, so a new search key has to be added there too or it will
     * survive a clear.
     */
    private static final String mTvSearchHashTagHeaderString = "mTvSearchHashTagHeaderString";
    private static final String mTvSearchSurfaceString = "mTvSearchSurfaceString";
    private static final String mTvSearchColorString = "mTvSearchColorString";
    private static final String mTvSearchInkString = "mTvSearchInkString";
    private static final String mTvSearchTypeString = "mTvSearchTypeString";
    private static final String mTvSearchPrivacyString = "mTvSearchPrivacyString";
    private static final String mTvSearchClearAllString = "mTvSearchClearAllString";
    private static final String mEtSearchHashTagString = "mEtSearchHashTagString";
    private static final String mTvSearchCountryString = "mTvSearchCountryString";
    private static final String mTvSearchDateofTheMessageString = "mTvSearchDateofTheMessageString";
    private static final String mTvSearchPostedDateString = "mTvSearchPostedDateString";

    private static final String mEtSearchCityString = "mEtSearchCityString";
    private static final String mEtSearchAgeString = "mEtSearchAgeString";
    private static final String mEtSearchMessageSenderString = "mEtSearchMessageSenderString";
    private static final String mEtSearchArtistNameString = "mEtSearchArtistNameString";

    /**
     * Neither resetSettings nor clearSearchPreferences touches these two keys, so the cached date
     * and the flash state persist through both.
     */
    private static final String keyCachedDate = "cached_date";
    private static final String keyAppCameraFlashOn = "app_camera_flash_on";

    /**
     * Seeds three mirror fields with the same values their getters use as fallbacks. The other
     * primitive fields start at Java defaults (false or 0) until their accessor runs, which does
     * not affect what the getters return.
     */
    public SharedPrefDataSupplier(@NonNull Context context) {
        super(context);

        loginUserId = -1;
        settingsLocation = true;
        settingsDispAutoRun = true;
    }

    /**
     * Check if the data is usable
     *
     * @param data data to be checked for usability
     * @return true if data is not null, not empty and not the text "null"
     */
    private boolean isUsable(@Nullable String data) {
        // Rejects null, the empty text, and the text null in any letter case, because
        // StringsKt.equals is called with ignoreCase true. For example, null, "" and "NULL" all
        // give false, while "0" and "1" give true.
        return data != null && data.length() > 0 && !StringsKt.equals(data, "null", true);
    }

    /**
     * Save the login response
     *
     * @param userLoginResponse login response object to be saved
     * @param isLogin           if true the notification settings are taken from the response, otherwise all notifications are turned on
     */
    public final void saveLoginResponse(@NonNull UserLoginResponse userLoginResponse, boolean isLogin) {
        // Throws before anything is written when the response is null, so a failed call leaves
        // every stored entry as it was.
        Intrinsics.checkNotNullParameter(userLoginResponse, "userLoginResponse");

        // Profile, session and payment values are passed to the setters as they come. Unlike the
        // notification flags below, no isUsable check is applied, so an absent value replaces the
        // stored one instead of being skipped.
        setLoginUserName(userLoginResponse.getUsername());
        setLoginUserFName(userLoginResponse.getFirstName());
        setLoginUserLName(userLoginResponse.getLastName());
        setLoginUserCountryName(userLoginResponse.getCountry());
        setLoginUserId(userLoginResponse.getUserId());
        setLoginUserProfileImg(userLoginResponse.getProfileImage());
        setLoginUserSessionKey(userLoginResponse.getSessionKey());
        setLoginUserMosaicName(userLoginResponse.getMosaicName());
        setInAppSubscriptionStatus(userLoginResponse.getSubscriptionStatus());
        setInAppPaymentType(userLoginResponse.getPaymentType());

        // On login, a flag becomes true only for the exact text "1". Any other usable text, such
        // as "0" or "true", stores false, while null, empty or "null" store true. Example:
        // getNotifyComment returning "0" is usable and not "1", so comment notifications are saved
        // as off; returning null saves them as on.
        if (isLogin) {
            if (isUsable(userLoginResponse.getNotifyAppreciation()))
                setSettingsNotificationAppreciation(Intrinsics.areEqual(userLoginResponse.getNotifyAppreciation(), "1"));
            else
                setSettingsNotificationAppreciation(true);

            if (isUsable(userLoginResponse.getNotifyComment()))
                setSettingsNotificationComment(Intrinsics.areEqual(userLoginResponse.getNotifyComment(), "1"));
            else
                setSettingsNotificationComment(true);

            if (isUsable(userLoginResponse.getNotifyMessage()))
                setSettingsNotificationMessage(Intrinsics.areEqual(userLoginResponse.getNotifyMessage(), "1"));
            else
                setSettingsNotificationMessage(true);

            if (isUsable(userLoginResponse.getNotifyApprArtwork()))
                setSettingsNotificationArtwork(Intrinsics.areEqual(userLoginResponse.getNotifyApprArtwork(), "1"));
            else
                setSettingsNotificationArtwork(true);
        } else {
            // When isLogin is false, the response's notification fields are ignored and all four
            // flags are forced on, overwriting any earlier choice.
            setSettingsNotificationAppreciation(true);
            setSettingsNotificationComment(true);
            setSettingsNotificationMessage(true);
            setSettingsNotificationArtwork(true);
        }
    }

    /**
     * Removes the identity, credential, payment, first-upload and notification-count keys, so
     * their getters fall back. User id becomes -1, upload-first-time becomes true, subscription
     * status and notification count become 0, name, password, session key and image become null,
     * and country becomes "". First and last name, mosaic name, push registration id, coordinates,
     * walkthrough flags and notification settings are left as stored.
     */
    public final void resetSettings() {
        remove(keyLoginUserName);
        remove(keyLoginUserPwd);
        remove(keyLoginSessionKey);
        remove(keyLoginUserId);
        remove(keyLoginUserCountryName);
        remove(keyLoginUserImg);
        remove(keyUploadTileFirstTime);
        remove(keyLoginPaymentType);
        remove(keyLoginSubscriptionStatus);
        remove(keyAppNotificationCount);

        // Display and location settings are written explicitly rather than removed, using the same
        // values their getters return as fallbacks, so both paths read back identically. If a
        // fallback literal in a getter changes, the matching value here must change with it or
        // reads will differ between a fresh install and a reset.
        setSettingsLocation(true);
        setSettingsDispShakeShuffle(false);
        // Delay, tile type, tile count and auto-run seconds are stored as display text such as "3
        // sec", not as numbers, and must match the getters' fallback text exactly.
        setSettingsDispSpeedDelay("3 sec");
        setSettingsDispTileType("All");
        setSettingsDispTileNo("1");
        setSettingsDispAutoRunSecs("10 sec");
        setSettingsDispAutoRun(true);
    }

    /**
     * Falls back to false, so a fresh install reports the walkthrough as not yet shown until
     * setWalkthroughShown(true) is stored.
     */
    public final boolean getWalkthroughShown() {
        walkthroughShown = getBoolean(keyWalkthroughShown, false);
        return walkthroughShown;
    }

    public final void setWalkthroughShown(boolean v) {
        walkthroughShown = v;
        putBoolean(keyWalkthroughShown, v);
    }

    public final boolean getMytileWalkthroughShown() {
        mytileWalkthroughShown = getBoolean(keyMytileWalkthroughShown, false);
        return mytileWalkthroughShown;
    }

    public final void setMytileWalkthroughShown(boolean v) {
        mytileWalkthroughShown = v;
        putBoolean(keyMytileWalkthroughShown, v);
    }

    /**
     * Persisted like the other flags, so a running state stored before the process ends is still
     * reported after a restart until it is set back to false.
     */
    public final boolean getWalkthroughRunning() {
        walkthroughRunning = getBoolean(keyWalkthroughRunning, false);
        return walkthroughRunning;
    }

    public final void setWalkthroughRunning(boolean v) {
        walkthroughRunning = v;
        putBoolean(keyWalkthroughRunning, v);
    }

    public final boolean isWaterfallWalkthroughDone() {
        waterfallWalkthroughDone = getBoolean(keyWaterfallWalkthroughDone, false);
        return waterfallWalkthroughDone;
    }

    public final void setWaterfallWalkthroughDone(boolean v) {
        waterfallWalkthroughDone = v;
        putBoolean(keyWaterfallWalkthroughDone, v);
    }

    /**
     * This class has no setter for this key; 0 is returned while the key is absent.
     */
    public final int getWalkInfoStatus() {
        walkInfoStatus = getInt(keyWalkInfoStatus, 0);
        return walkInfoStatus;
    }

    /**
     * Unlike the other flags, this one falls back to true, so the first-upload state holds until
     * false is stored. resetSettings removes the key, which returns it to true.
     */
    public final boolean getUploadTileFirstTime() {
        uploadTileFirstTime = getBoolean(keyUploadTileFirstTime, true);
        return uploadTileFirstTime;
    }

    public final void setUploadTileFirstTime(boolean v) {
        uploadTileFirstTime = v;
        putBoolean(keyUploadTileFirstTime, v);
    }

    /**
     * Written by saveLoginResponse and removed by resetSettings. This class has no getter for it,
     * so only the mirror field and the store hold it.
     */
    public final void setInAppPaymentType(int v) {
        inAppPaymentType = v;
        putInt(keyLoginPaymentType, v);
    }

    /**
     * 0 is returned both before any login has saved a status and after resetSettings has removed
     * the key.
     */
    public final int getInAppSubscriptionStatus() {
        inAppSubscriptionStatus = getInt(keyLoginSubscriptionStatus, 0);
        return inAppSubscriptionStatus;
    }

    public final void setInAppSubscriptionStatus(int v) {
        inAppSubscriptionStatus = v;
        putInt(keyLoginSubscriptionStatus, v);
    }

    /**
     * Falls back to null, so callers must handle a missing name, for example after resetSettings.
     */
    public final @Nullable String getLoginUserName() {
        loginUserName = getString(keyLoginUserName, null);
        return loginUserName;
    }

    public final void setLoginUserName(@Nullable String v) {
        this.loginUserName = v;
        putString(keyLoginUserName, v);
    }

    public final @Nullable String getLoginUserPassword() {
        loginUserPassword = getString(keyLoginUserPwd, null);
        return loginUserPassword;
    }

    public final void setLoginUserPassword(@Nullable String v) {
        this.loginUserPassword = v;
        putString(keyLoginUserPwd, v);
    }

    /**
     * Falls back to null when no session is stored; resetSettings removes this key together with
     * the user id.
     */
    public final @Nullable String getLoginUserSessionKey() {
        loginUserSessionKey = getString(keyLoginSessionKey, null);
        return loginUserSessionKey;
    }

    public final void setLoginUserSessionKey(@Nullable String v) {
        this.loginUserSessionKey = v;
        putString(keyLoginSessionKey, v);
    }

    public final @Nullable String getLoginUserProfileImg() {
        loginUserProfileImg = getString(keyLoginUserImg, null);
        return loginUserProfileImg;
    }

    public final void setLoginUserProfileImg(@Nullable String v) {
        this.loginUserProfileImg = v;
        putString(keyLoginUserImg, v);
    }

    /**
     * First and last name are only written here: no getter exists in this class, and resetSettings
     * leaves both keys stored.
     */
    public final void setLoginUserFName(@NonNull String v) {
        this.loginUserFName = v;
        putString(keyLoginFName, v);
    }

    public final void setLoginUserLName(@NonNull String v) {
        this.loginUserLName = v;
        putString(keyLoginLName, v);
    }

    public final @Nullable String getLoginUserMosaicName() {
        loginUserMosaicName = getString(keyLoginUserMosaicName, null);
        return loginUserMosaicName;
    }

    public final void setLoginUserMosaicName(@Nullable String v) {
        this.loginUserMosaicName = v;
        putString(keyLoginUserMosaicName, v);
    }

    /**
     * Write-only in this class, and not set by saveLoginResponse.
     */
    public final void setLoginUserNewsSubs(@NonNull String v) {
        this.loginUserNewsSubs = v;
        putString(keyLoginSubsNews, v);
    }

    /**
     * -1 is returned when no id is stored, matching the constructor seed, so a missing id is
     * distinguishable from 0.
     */
    public final int getLoginUserId() {
        loginUserId = getInt(keyLoginUserId, -1);
        return loginUserId;
    }

    public final void setLoginUserId(int v) {
        loginUserId = v;
        putInt(keyLoginUserId, v);
    }

    /**
     * Unlike the other login strings, this one falls back to the empty text rather than null, so a
     * reset country reads back as "".
     */
    public final @Nullable String getLoginUserCountryName() {
        loginUserCountryName = getString(keyLoginUserCountryName, "");
        return loginUserCountryName;
    }

    public final void setLoginUserCountryName(@NonNull String v) {
        this.loginUserCountryName = v;
        putString(keyLoginUserCountryName, v);
    }

    /**
     * Only the field changes; nothing reaches the store, so the value does not outlive this
     * instance.
     */
    public final void setSyncPending(boolean v) {
        this.syncPending = v;
    }

    /**
     * Falls back to null. resetSettings does not remove this key, so a stored registration id
     * survives a reset.
     */
    public final @Nullable String getGcmDeviceRegId() {
        gcmDeviceRegId = getString(keyGcmDeviceRegistrationId, null);
        return gcmDeviceRegId;
    }

    public final void setGcmDeviceRegId(@NonNull String v) {
        this.gcmDeviceRegId = v;
        putString(keyGcmDeviceRegistrationId, v);
    }

    public final void setPendingValue(@NonNull String pendingValue) {
        this.pendingValue = pendingValue;
    }

    public final @Nullable String getPendingValue() {
        return pendingValue;
    }

    /**
     * Coordinates are kept as text with "0.0" as the fallback, so an unset latitude reads as the
     * text "0.0", not null. The same holds for longitude below.
     */
    public final @Nullable String getLoginUserLat() {
        loginUserLat = getString(keyLoginUserLatitude, "0.0");
        return loginUserLat;
    }

    public final void setLoginUserLat(@NonNull String v) {
        this.loginUserLat = v;
        putString(keyLoginUserLatitude, v);
    }

    public final @Nullable String getLoginUserLong() {
        loginUserLong = getString(keyLoginUserLongitude, "0.0");
        return loginUserLong;
    }

    public final void setLoginUserLong(@NonNull String v) {
        this.loginUserLong = v;
        putString(keyLoginUserLongitude, v);
    }

    /**
     * Falls back to the empty text; neither reset method removes this key.
     */
    public final @Nullable String getCachedDate() {
        cachedDate = getString(keyCachedDate, "");
        return cachedDate;
    }

    public final void setCachedDate(@NonNull String v) {
        this.cachedDate = v;
        putString(keyCachedDate, v);
    }

    /**
     * Location defaults to on when absent, matching both the constructor seed and what
     * resetSettings writes.
     */
    public final boolean getSettingsLocation() {
        settingsLocation = getBoolean(keySettingsLocation, true);
        return settingsLocation;
    }

    public final void setSettingsLocation(boolean v) {
        this.settingsLocation = v;
        putBoolean(keySettingsLocation, v);
    }

    public final boolean getSettingsDispAutoRun() {
        settingsDispAutoRun = getBoolean(keySettingsDispAutoRun, true);
        return settingsDispAutoRun;
    }

    public final void setSettingsDispAutoRun(boolean v) {
        settingsDispAutoRun = v;
        putBoolean(keySettingsDispAutoRun, v);
    }

    /**
     * The fallback "10 sec" is text that equals what resetSettings writes, so an absent key and a
     * reset key read the same.
     */
    public final @Nullable String getSettingsDispAutoRunSecs() {
        settingsDispAutoRunSecs = getString(keySettingsDispAutoRunSecs, "10 sec");
        return settingsDispAutoRunSecs;
    }

    public final void setSettingsDispAutoRunSecs(@Nullable String v) {
        settingsDispAutoRunSecs = v;
        putString(keySettingsDispAutoRunSecs, v);
    }

    /**
     * Falls back to false, the same value resetSettings writes.
     */
    public final boolean getSettingsDispShakeShuffle() {
        settingsDispShakeShuffle = getBoolean(keySettingsDispShakeShuffle, false);
        return settingsDispShakeShuffle;
    }

    public final void setSettingsDispShakeShuffle(boolean v) {
        settingsDispShakeShuffle = v;
        putBoolean(keySettingsDispShakeShuffle, v);
    }

    /**
     * The fallback text "3 sec" is kept equal to the value resetSettings stores.
     */
    public final @Nullable String getSettingsDispSpeedDelay() {
        settingsDispSpeedDelay = getString(keySettingsDispSpeedDelay, "3 sec");
        return settingsDispSpeedDelay;
    }

    public final void setSettingsDispSpeedDelay(@Nullable String v) {
        settingsDispSpeedDelay = v;
        putString(keySettingsDispSpeedDelay, v);
    }

    /**
     * All four notification getters fall back to true. This matches saveLoginResponse, which also
     * turns a flag on whenever the server value is unusable.
     */
    public final boolean getSettingsNotificationAppreciation() {
        settingsNotificationAppreciation = getBoolean(keySettingsNotificationAppreciation, true);
        return settingsNotificationAppreciation;
    }

    public final void setSettingsNotificationAppreciation(boolean v) {
        settingsNotificationAppreciation = v;
        putBoolean(keySettingsNotificationAppreciation, v);
    }

    public final boolean getSettingsNotificationComment() {
        settingsNotificationComment = getBoolean(keySettingsNotificationComment, true);
        return settingsNotificationComment;
    }

    public final void setSettingsNotificationComment(boolean v) {
        settingsNotificationComment = v;
        putBoolean(keySettingsNotificationComment, v);
    }

    public final boolean getSettingsNotificationMessage() {
        settingsNotificationMessage = getBoolean(keySettingsNotificationMessage, true);
        return settingsNotificationMessage;
    }

    public final void setSettingsNotificationMessage(boolean v) {
        settingsNotificationMessage = v;
        putBoolean(keySettingsNotificationMessage, v);
    }

    public final boolean getSettingsNotificationArtwork() {
        settingsNotificationArtwork = getBoolean(keySettingsNotificationArtwork, true);
        return settingsNotificationArtwork;
    }

    public final void setSettingsNotificationArtwork(boolean v) {
        settingsNotificationArtwork = v;
        putBoolean(keySettingsNotificationArtwork, v);
    }

    /**
     * The tile count is stored as text; the fallback "1" matches resetSettings.
     */
    public final @Nullable String getSettingsDispTileNo() {
        settingsDispTileNo = getString(keySettingsDispTileNo, "1");
        return settingsDispTileNo;
    }

    public final void setSettingsDispTileNo(@Nullable String v) {
        settingsDispTileNo = v;
        putString(keySettingsDispTileNo, v);
    }

    /**
     * The fallback "All" matches the value resetSettings writes.
     */
    public final @Nullable String getSettingsDispTileType() {
        settingsDispTileType = this.getString(keySettingsDispTileType, "All");
        return settingsDispTileType;
    }

    public final void setSettingsDispTileType(@Nullable String dispTileType) {
        this.settingsDispTileType = dispTileType;
        putString(keySettingsDispTileType, dispTileType);
    }

    /**
     * Each search setter writes one key. Every search getter falls back to the empty text, which
     * is also what it returns after clearSearchPreferences has removed its key.
     */
    public final void setSearchGroup(@NonNull String mTvSearchGroupStringName) {
        this.searchGroup = mTvSearchGroupStringName;
        putString(mTvSearchGroupString, mTvSearchGroupStringName);
    }

    public final @Nullable String getSearchGroup() {
        searchGroup = getString(mTvSearchGroupString, "");
        return searchGroup;
    }

    public final void setSearchHashTagHeader(@NonNull String mTvHashTagHeaderName) {
        this.searchHashTagHeader = mTvHashTagHeaderName;
        putString(mTvSearchHashTagHeaderString, mTvHashTagHeaderName);
    }

    public final @Nullable String getSearchHashTagHeader() {
        searchHashTagHeader = getString(mTvSearchHashTagHeaderString, "");
        return searchHashTagHeader;
    }

    /**
     * Unlike its neighbours, this setter accepts null and passes it to the store as given.
     */
    public final void setSearchSurface(@Nullable String mTvSearchSurface) {
        this.searchSurface = mTvSearchSurface;
        putString(mTvSearchSurfaceString, mTvSearchSurface);
    }

    public final @Nullable String getSearchSurface() {
        searchSurface = getString(mTvSearchSurfaceString, "");
        return searchSurface;
    }

    public final void setSearchColor(@NonNull String mTvSearchColor) {
        this.searchColor = mTvSearchColor;
        putString(mTvSearchColorString, mTvSearchColor);
    }

    public final @Nullable String getSearchColor() {
        searchColor = getString(mTvSearchColorString, "");
        return searchColor;
    }

    public final void setSearchInk(@NonNull String mTvSearchInk) {
        this.searchInk = mTvSearchInk;
        putString(mTvSearchInkString, mTvSearchInk);
    }

    public final @Nullable String getSearchInk() {
        searchInk = getString(mTvSearchInkString, "");
        return searchInk;
    }

    public final void setSearchType(@NonNull String mTvSearchType) {
        this.searchType = mTvSearchType;
        putString(mTvSearchTypeString, mTvSearchType);
    }

    public final @Nullable String getSearchType() {
        searchType = getString(mTvSearchTypeString, "");
        return searchType;
    }

    public final void setSearchPrivacy(@NonNull String mTvPrivacy) {
        this.searchPrivacy = mTvPrivacy;
        putString(mTvSearchPrivacyString, mTvPrivacy);
    }

    public final @Nullable String getSearchPrivacy() {
        searchPrivacy = getString(mTvSearchPrivacyString, "");
        return searchPrivacy;
    }

    public final void setSearchClearAll(@NonNull String mTvClearAll) {
        this.searchClearAll = mTvClearAll;
        putString(mTvSearchClearAllString, mTvClearAll);
    }

    public final @Nullable String getSearchClearAll() {
        searchClearAll = getString(mTvSearchClearAllString, "");
        return searchClearAll;
    }

    public final void setSearchHashTagInput(@NonNull String mEtHashTagInput) {
        this.searchHashTagInput = mEtHashTagInput;
        putString(mEtSearchHashTagString, mEtHashTagInput);
    }

    public final @Nullable String getSearchHashTagInput() {
        searchHashTagInput = getString(mEtSearchHashTagString, "");
        return searchHashTagInput;
    }

    public final void setSearchCountry(@NonNull String mTvSearchCountryName) {
        this.searchCountry = mTvSearchCountryName;
        putString(mTvSearchCountryString, mTvSearchCountryName);
    }

    public final @Nullable String getSearchCountry() {
        searchCountry = getString(mTvSearchCountryString, "");
        return searchCountry;
    }

    public final void setSearchMessageDate(@NonNull String mTvMessageDate) {
        this.searchMessageDate = mTvMessageDate;
        putString(mTvSearchDateofTheMessageString, mTvMessageDate);
    }

    public final @Nullable String getSearchMessageDate() {
        searchMessageDate = getString(mTvSearchDateofTheMessageString, "");
        return searchMessageDate;
    }

    public final void setSearchPostedDate(@NonNull String mTvPostedDate) {
        this.searchPostedDate = mTvPostedDate;
        putString(mTvSearchPostedDateString, mTvPostedDate);
    }

    public final @Nullable String getSearchPostedDate() {
        searchPostedDate = getString(mTvSearchPostedDateString, "");
        return searchPostedDate;
    }

    public final void setSearchCity(@NonNull String mEtCityName) {
        this.searchCity = mEtCityName;
        putString(mEtSearchCityString, mEtCityName);
    }

    public final @Nullable String getSearchCity() {
        searchCity = getString(mEtSearchCityString, "");
        return searchCity;
    }

    public final void setSearchAge(@NonNull String mEtAgeName) {
        this.searchAge = mEtAgeName;
        putString(mEtSearchAgeString, mEtAgeName);
    }

    public final @Nullable String getSearchAge() {
        searchAge = getString(mEtSearchAgeString, "");
        return searchAge;
    }

    public final void setSearchMessageSender(@NonNull String mEtMessageSenderName) {
        this.searchMessageSender = mEtMessageSenderName;
        putString(mEtSearchMessageSenderString, mEtMessageSenderName);
    }

    public final @Nullable String getSearchMessageSender() {
        searchMessageSender = getString(mEtSearchMessageSenderString, "");
        return searchMessageSender;
    }

    public final void setSearchArtistName(@NonNull String mEtArtistNameValue) {
        this.searchArtistName = mEtArtistNameValue;
        putString(mEtSearchArtistNameString, mEtArtistNameValue);
    }

    public final @Nullable String getSearchArtistName() {
        searchArtistName = getString(mEtSearchArtistNameString, "");
        return searchArtistName;
    }

    /**
     * Write-only in this class: no getter reads this key here, and neither reset method removes
     * it.
     */
    public final void setAppNotificationReceived(boolean v) {
        appNotificationReceived = v;
        putBoolean(keyAppNotificationRecieved, v);
    }

    /**
     * Falls back to 0. resetSettings removes the key, so the count reads 0 afterwards.
     */
    public final int getAppNotificationCount() {
        appNotificationCount = getInt(keyAppNotificationCount, 0);
        return appNotificationCount;
    }

    public final void setAppNotificationCount(int v) {
        appNotificationCount = v;
        putInt(keyAppNotificationCount, v);
    }

    /**
     * Removes all sixteen search keys in one pass. The mirror fields keep their old values until
     * each getter is called again and rereads the store.
     */
    public final void clearSearchPreferences() {
        remove(mTvSearchGroupString);
        remove(mTvSearchHashTagHeaderString);
        remove(mTvSearchSurfaceString);
        remove(mTvSearchColorString);
        remove(mTvSearchInkString);
        remove(mTvSearchTypeString);
        remove(mTvSearchPrivacyString);
        remove(mTvSearchClearAllString);
        remove(mEtSearchHashTagString);
        remove(mTvSearchCountryString);
        remove(mTvSearchDateofTheMessageString);
        remove(mTvSearchPostedDateString);

        remove(mEtSearchCityString);
        remove(mEtSearchAgeString);
        remove(mEtSearchMessageSenderString);
        remove(mEtSearchArtistNameString);
    }

    /**
     * Falls back to false, so the flash reads as off until it is stored as on; this key survives
     * both reset methods.
     */
    public final boolean getAppCameraFlashOn() {
        appCameraFlashOn = getBoolean(keyAppCameraFlashOn, false);
        return appCameraFlashOn;
    }

    public final void setAppCameraFlashOn(boolean v) {
        appCameraFlashOn = v;
        putBoolean(keyAppCameraFlashOn, v);
    }

    public static final class Companion {
        private Companion() {

        }
    }
}
