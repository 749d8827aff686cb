/*
 * Produces a device identifier and remembers it in static fields and in private SharedPreferences.
 * On the first call, getOpenUDID loads a stored id and its timestamp, or else builds one. It
 * tries, in order, the IMSI, the IMEI, the Wi-Fi MAC, ANDROID_ID and finally the MD5 of a random
 * UUID, keeping the first value that passes, and then saves it. Every caller gets the lowercase
 * MD5 of "com.example.corp." followed by that id.
 */
package com.daldaza.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 类GenerateUUID.java的实现描述：生成UUID
 * 
 */
@SuppressLint("DefaultLocale")
public class GenerateUUID {

    private static final String LOG_TAG = GenerateUUID.class.getSimpleName();

    /**
     * Name of the preference file that holds the stored id and its time.
     */
    private static final String COMMON_PREFS = "common_prefs";
    private static final String PREF_KEY = "pref_key";

    private static final String TIME = "time";

    /**
     * Raw device id shared by every static method; null until it is loaded or generated.
     */
    private static String _openUdid;

    /**
     * Time in milliseconds when the current id was produced; 0 until then.
     */
    private static long _time;

    /**
     * 获得UUID
     * 
     * @param mContext
     * @return UUID
     */
    public static String getOpenUDID(Context mContext) {
        // Only the first call in a process touches preferences; after that the in-memory id is
        // reused.
        if (_openUdid == null) {
            try {
                SharedPreferences mPreferences = mContext.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE);
                String _keyInPref = mPreferences.getString(PREF_KEY, null);
                long _keyTime = mPreferences.getLong(TIME, 0);
                // A stored id counts only if its time is also nonzero; otherwise a new id is
                // generated and overwrites both keys.
                if (_keyInPref != null && _keyTime != 0) {
                    _openUdid = _keyInPref;
                    _time = _keyTime;
                } else {
                    generateOpenUDIDInContext(mContext);
                    Editor e = mPreferences.edit();
                    e.putString(PREF_KEY, _openUdid);
                    e.putLong(TIME, _time);
                    e.commit();
                }
            } catch (Exception e) {}
        }
        // Exceptions above are swallowed, so _openUdid may still be null here.
        // getOpenUDIDInContext then substitutes a random id that is not persisted. With id "X",
        // the result is md5("com.example.corp.X") in lowercase: 32 hex characters.
        return getCorpUDID("com.example.corp").toLowerCase();
    }

    public static String getOpenUDIDInContext() {
        // Null, empty and all-zero ids are replaced by a random one before hashing.
        if (_openUdid == null || _openUdid.equals("") || _openUdid.equals("000000000000000")) {
            generateRandomNumber();
        }
        return _openUdid;
    }

    public static String getCorpUDID(String corpIdentifier) {
        return Md5(String.format("%s.%s", corpIdentifier, getOpenUDIDInContext()));
    }

    public static long getTime() {
        return _time;
    }

    private static void generateOpenUDIDInContext(Context mContext) {
        _time = System.currentTimeMillis();
        _openUdid = getIMSI(mContext);
        // A candidate is rejected if it is null, empty, the all-zero string, or 10 characters or
        // fewer. Then the next source is tried.
        if (_openUdid == null || _openUdid.equals("000000000000000") || _openUdid.equals("")
                || _openUdid.length() <= 10) {
            _openUdid = getIMEI(mContext);// 需要READ_PHONE_STATE权限
            if (_openUdid == null || _openUdid.equals("000000000000000") || _openUdid.equals("")
                    || _openUdid.length() <= 10) {
                // generateWifiId writes _openUdid itself and its return value is ignored. If no
                // MAC is found, _openUdid keeps the rejected IMEI value, so the same check below
                // fails again.
                generateWifiId(mContext);// 需要ACCESS_WIFI_STATE权限
                if (_openUdid == null || _openUdid.equals("000000000000000") || _openUdid.equals("")
                        || _openUdid.length() <= 10) {
                    String _androidId = Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID);
                    // ANDROID_ID must be longer than 14 characters and must not equal one excluded
                    // value.
                    if (_androidId != null && _androidId.length() > 14 && !_androidId.equals("9774d56d682e549c")) {
                        _openUdid = "ANDROID:" + _androidId;
                        _time = System.currentTimeMillis();
                    } else {
                        generateRandomNumber();
                    }
                }
            }
        }
    }

    public static String getIMSI(Context context) {
        String imsi = null;
        try {
            TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, for example from a missing permission, is printed and null is
            // returned.
            imsi = telephoneManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephoneManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String generateWifiId(Context mContext) {
        try {
            WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            String macAddr = wifiInf.getMacAddress();
            // A null or all-zero MAC is skipped, leaving _openUdid and _time untouched.
            if (macAddr != null && !macAddr.equals("00:00:00:00:00:00")) {
                _openUdid = "WIFIMAC:" + macAddr;
                _time = System.currentTimeMillis();
                return _openUdid;
            }
        } catch (Exception e) {} // 需要ACCESS_WIFI_STATE权限
        return null;
    }

    /**
     * MD5加密
     * 
     * @param input 要被加密的字符串
     * @return 加密后的字符串
     */
    public static String Md5(String input) {

        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {}
        // getBytes uses the platform default charset, so non-ASCII input hashes according to that
        // charset.
        byte[] inputBytes = input.getBytes();
        m.update(inputBytes, 0, inputBytes.length);
        byte[] p_md5Data = m.digest();

        String mOutput = new String();
        for (int i = 0; i < p_md5Data.length; i++) {
            // The mask maps a signed byte to 0..255, so -1 becomes 255 and is written as "ff".
            int b = 0xFF & p_md5Data[i];
            // One-digit values get a leading zero, so 0x0A becomes "0a" and each byte yields
            // exactly two characters.
            if (b <= 0xF) mOutput += "0";
            mOutput += Integer.toHexString(b);
        }
        return mOutput.toUpperCase();
    }

    private static void generateRandomNumber() {
        // The random id is 32 uppercase hex characters, which always passes the length checks.
        _openUdid = Md5(UUID.randomUUID().toString());
        _time = System.currentTimeMillis();
    }
}
