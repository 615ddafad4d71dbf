/*
 * Keeps one password in an EncryptedSharedPreferences file. Its entry names and values are
 * encrypted with keys wrapped by a MasterKey from the key store. The constructor builds the key
 * and the file once, and getPassword and savePassword then read and write the single "password"
 * entry.
 */
package com.calrevio.nvscopilot8.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Keeps the password apart from the plain preferences "NVS.Copilot", encrypted with a key of the
 * device's key store.
 */
public class SecurePrefsHelper {

    private static final String PREFS_NAME = "NVS.Copilot.secure";
    private static final String KEY_PASSWORD = "password";

    private final SharedPreferences securePrefs;

    public SecurePrefsHelper(Context context) {
        try {
            // MasterKey.Builder.build creates the key in the key store on the first run and finds
            // the same key on later runs. That is how a password saved earlier can still be
            // decrypted.
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            securePrefs = EncryptedSharedPreferences.create(context, PREFS_NAME, masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {
            // The checked key store and file errors become one unchecked exception, so code that
            // creates this helper does not have to catch them.
            throw new IllegalStateException("Secure preferences are not available", e);
        }
    }

    // null when no password was saved
    public String getPassword() {
        return securePrefs.getString(KEY_PASSWORD, null);
    }

    public void savePassword(String password) {
        // apply updates the in-memory value at once, so getPassword on this instance sees it
        // immediately, while the disk write finishes in the background.
        securePrefs.edit().putString(KEY_PASSWORD, password).apply();
    }
}
