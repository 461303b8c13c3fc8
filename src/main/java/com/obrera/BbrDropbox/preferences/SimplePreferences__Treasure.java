/*
 * Stores each SimplePreferences field as a string in a private SharedPreferences file, with one
 * fixed key per field. Getters return null for a field that was never set. Setters commit with
 * apply, which updates the in-memory copy at once and writes to disk in the background, so a get
 * right after a set already sees the new value.
 */
package com.obrera.BbrDropbox.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.baoyz.treasure.Converter;

public class SimplePreferences__Treasure implements SimplePreferences {

    private SharedPreferences mPreferences;
    private Converter.Factory mConverterFactory;
    private SharedPreferences mConfigPreferences;

    public SimplePreferences__Treasure(Context context, Converter.Factory factory) {
        mPreferences = context.getSharedPreferences("simplepreferences", Context.MODE_PRIVATE);
        mConverterFactory = factory;
    }

    public SimplePreferences__Treasure(Context context, Converter.Factory factory, String name) {
        mConverterFactory = factory;
        // Builds the file name from the suffix, so for example name "a" gives simplepreferences_a.
        // Instances with different names never share values with each other or with the default
        // file.
        mPreferences = context.getSharedPreferences("simplepreferences_" + name, Context.MODE_PRIVATE);
    }

    // Username
    @Override
    public String getUsername() {
        // The key strings are what is stored on disk, so renaming one leaves earlier saved values
        // unreadable under the new key.
        return mPreferences.getString("username", null);
    }

    @Override
    public void setUsername(String username) {
        mPreferences.edit().putString("username", username).apply();

    }

    // UserId
    @Override
    public String getUserId() {
        return mPreferences.getString("userid", null);
    }

    @Override
    public void setUserId(String userId) {
        mPreferences.edit().putString("userid", userId).apply();

    }

    // Password
    @Override
    public String getPassword() {
        return mPreferences.getString("password", null);
    }

    @Override
    public void setPassword(String password) {
        mPreferences.edit().putString("password", password).apply();

    }

    // Email
    @Override
    public String getEmail() {
        return mPreferences.getString("email", null);
    }

    @Override
    public void setEmail(String email) {
        mPreferences.edit().putString("email", email).apply();

    }

    // Vip_end_time
    @Override
    public String getVip_end_time() {
        return mPreferences.getString("vip_end_time", null);
    }

    @Override
    public void setVip_end_time(String vip_end_time) {
        mPreferences.edit().putString("vip_end_time", vip_end_time).apply();

    }

    @Override
    public void clear() {
        // Removes every key in this file, so the user id, password and gesture password all
        // disappear together.
        mPreferences.edit().clear().apply();

    }

    // Gesturepassword
    @Override
    public String getGesturepassword() {
    return mPreferences.getString("gesturepassword", null);
    }

    @Override
    public void setGesturepassword(String gesturepassword) {
        mPreferences.edit().putString("gesturepassword", gesturepassword).apply();

    }
}
