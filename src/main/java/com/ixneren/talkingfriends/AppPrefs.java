/*
 * Keeps the app's persistent settings and counters in one process-wide object, loaded from
 * EncryptedPreferences once, when getInstance first runs. Getters and setters change only the
 * in-memory fields. Nothing reaches storage until save() writes every field and commits, except
 * nextFaceChangerFileName, which saves by itself.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixneren.common.android.RemoteConfigManager;
import com.ixneren.common.android.encryptedprefs.EncryptedPreferences;
import com.ixneren.common.android.encryptedprefs.ObfuscatedPreferences;

import java.util.Locale;

public class AppPrefs {
    private static AppPrefs instance;
    
    /**
     * Builds the instance from the application context on the first call, so the singleton holds
     * no Activity. Later calls ignore their argument.
     */
    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context.getApplicationContext());
        }
        return instance;
    }
    
    private Context context;
    
    private String tagChars;
    private long flrtTime;
    private int installVersion;
    private int faceChangerCount;
    private boolean saveVideoSetting;
    
    private String idList;
    private boolean ext1Flag;
    private boolean uhdMediaRecorder;
    
    private AppPrefs(Context context) {
        this.context = context;
        ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(context);
        tagChars = prefs.getString("ts", "");
        flrtTime = prefs.getLong("flrt", 0);
        // The default is the current package versionCode, so the first run records the installed
        // version and save() then keeps it. If the package lookup throws, the default expression
        // fails before getInt runs and installVersion stays 0.
        try {
            installVersion = prefs.getInt("iv", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        idList = prefs.getString("idl", "");
        ext1Flag = prefs.getBoolean("ext1", false);
        faceChangerCount = prefs.getInt("vn", 0);
        uhdMediaRecorder = prefs.getBoolean("uhdmr", false);
        saveVideoSetting = prefs.getBoolean("svs", true);
    }
    public void save() {
        ObfuscatedPreferences prefs = EncryptedPreferences.getPreferences(context);
        prefs.setInt("iv", installVersion);
        prefs.setString("ts", tagChars);
        prefs.setLong("flrt", flrtTime);
        prefs.setString("idl", idList);
        prefs.setInt("vn", faceChangerCount);
        // Only a true value is written, so a false flag never overwrites a stored true.
        if (ext1Flag) {
            prefs.setBoolean("ext1", true);
        }
        prefs.setBoolean("uhdmr", uhdMediaRecorder);
        prefs.setBoolean("svs", saveVideoSetting);
        prefs.commit();
    }
    
    /**
     * tagChars serves as a set of single characters. addTag ignores a character that is already
     * present, and changes stay in memory until save().
     */
    boolean containsTag(char c) {
        return tagChars.indexOf(c) >= 0;
    }
    
    void addTag(char c) {
        if (tagChars.indexOf(c) < 0) {
            tagChars += c;
        }
    }

    boolean isSaveVideoSetting() {
        return saveVideoSetting;
    }
    void setSaveVideoSetting(boolean saveVideoSetting) {
        this.saveVideoSetting = saveVideoSetting;
    }
    
    /**
     * Increments before formatting, so a stored count of 0 gives face_changer_video_1.mp4 first.
     * Saving at once keeps numbers from repeating after a restart.
     */
    public String nextFaceChangerFileName() {
        String ret = String.format(Locale.ENGLISH, "face_changer_video_%d.mp4", ++faceChangerCount);
        save();
        return ret;
    }
    
    public void setUhdMediaRecorder(boolean value) {
		this.uhdMediaRecorder = value;
	}
    
    public boolean isUhdMediaRecorder() {
		return uhdMediaRecorder;
	}
    
    /**
     * Read from remote config on every call rather than kept in these preferences.
     */
    public boolean isMediaCodecDisabled() {
        return RemoteConfigManager.getInstance().getBoolean("disableMediaCodec");
    }
    
    
}
