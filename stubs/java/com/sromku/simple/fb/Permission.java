// Stand-in for Simple Facebook (a sign-in service): the permissions the app asks for.
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS, EMAIL, PUBLISH_ACTION
}
