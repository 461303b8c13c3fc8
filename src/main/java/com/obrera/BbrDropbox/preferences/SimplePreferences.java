/*
 * Declares the user fields kept on the device; SimplePreferences__Treasure implements each getter
 * and setter over one SharedPreferences file.
 */
package com.obrera.BbrDropbox.preferences;

import com.baoyz.treasure.Clear;
import com.baoyz.treasure.Preferences;

@Preferences
public interface SimplePreferences {
    String getUsername();

    void setUsername(String username);

    String getUserId();

    void setUserId(String userId);

    String getPassword();

    void setPassword(String password);

    String getEmail();

    void setEmail(String email);

    String getVip_end_time();

    void setVip_end_time(String vip_end_time);

    void setGesturepassword(String gesturepassword);

    String getGesturepassword();

    /**
     * In the implementation, clear wipes the whole file at once, the gesture password included.
     */
    @Clear
    void clear();


}
