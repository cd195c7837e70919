/*
 * Shared singleton implementing FacebookPermissions that asks only for user_photos, returned in a
 * new array on each call.
 */
package com.ixneren.talkingfriends;

import com.ixneren.facebook.FacebookPermissions;

public class UserPhotosAccess implements FacebookPermissions{
    private static UserPhotosAccess instance = new UserPhotosAccess();

    @Override
    public String[] getPermissions() {
        return new String[]{"user_photos"};
    }
    
    public static UserPhotosAccess getInstance(){
        return instance;
    }

}
