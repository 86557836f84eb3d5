// Stand-in for RongCloud's io.rong.imlib.model.UserInfo (no registry serves RongCloud): what the user-info
// provider tells the IM stand-in about a user. The stand-in shows names only (as conversation titles), so the id
// and portrait are not kept.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
