/*
 * Two ways into the same private preferences file: static getString and saveString that take a
 * context, and instance getters and savers on one shared object that go through FiscoApplication.
 * The instance getters return null for unset keys. Saves use apply(), so readers in the process
 * see them at once while the disk write happens in the background. The centre's profile sits as
 * JSON under one key and is decoded again on each read of the logo or colour.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.rallerel.FiscoClicPeopleMobileCenter.FiscoApplication;
import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;

/**
 * The kiosk's settings, all in one preferences file: the token and the centre's profile, the admin
 * PIN, the check flags and the last face photo.
 */
public class SharedPreferenceHandler {

    private static final String PREF_NAME = "FiscoClicPreferences";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_HOME_DATA = "homeData";
    private static final String KEY_FACE1 = "faceOne";
    private static final String KEY_FACE2 = "faceTwo";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PIN = "pin";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_USER = "user";

    /**
     * Created when the class loads; it keeps no state of its own, so every caller reaches the same
     * file through it.
     */
    private static final SharedPreferenceHandler mInstance = new SharedPreferenceHandler();

    public static SharedPreferenceHandler getInstance() {
        return mInstance;
    }

    private static SharedPreferences preferences(Context context) {
        // Uses the application context, so the preferences are not tied to the calling activity.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Callers pass raw keys here, such as "qrCheck" and "Face1", which are separate from the KEY_
     * constants; the check-options screen writes both sets.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    private void save(String key, String value) {
        saveString(FiscoApplication.getInstance(), key, value);
    }

    private String get(String key) {
        // The null default makes every named getter return null for a key that was never saved.
        return getString(FiscoApplication.getInstance(), key, null);
    }

    public void saveToken(String token) {
        save(KEY_TOKEN, token);
    }

    public String getToken() {
        return get(KEY_TOKEN);
    }

    public void saveHomeData(String homeData) {
        save(KEY_HOME_DATA, homeData);
    }

    public String getHomeData() {
        return get(KEY_HOME_DATA);
    }

    public void saveFace1(String face1) {
        save(KEY_FACE1, face1);
    }

    public String getFace1() {
        return get(KEY_FACE1);
    }

    public void saveFace2(String face2) {
        save(KEY_FACE2, face2);
    }

    public String getFace2() {
        return get(KEY_FACE2);
    }

    public void savePhone(String phone) {
        save(KEY_PHONE, phone);
    }

    public String getPhone() {
        return get(KEY_PHONE);
    }

    public void savePin(String pin) {
        save(KEY_PIN, pin);
    }

    public String getPin() {
        return get(KEY_PIN);
    }

    /** The last face photo, Base64. */
    public void saveProfile(String profile) {
        save(KEY_PROFILE, profile);
    }

    /** The centre's profile, kept as JSON. */
    public void saveUser(FiscoTabProfile user) {
        // Gson writes a null user as the text "null", which getUserInfo reads back as null.
        save(KEY_USER, new Gson().toJson(user));
    }

    public FiscoTabProfile getUserInfo() {
        // Gson returns null for a null string, so before any saveUser this gives null, and getLogo
        // and getColorData return null.
        return new Gson().fromJson(get(KEY_USER), FiscoTabProfile.class);
    }

    public String getLogo() {
        FiscoTabProfile user = getUserInfo();
        return user == null ? null : user.getLogo();
    }

    public String getColorData() {
        FiscoTabProfile user = getUserInfo();
        return user == null ? null : user.getColor();
    }

    public void clearPreferences() {
        // Removes every key in the file, both the named ones and the raw flags.
        preferences(FiscoApplication.getInstance()).edit().clear().apply();
    }
}
