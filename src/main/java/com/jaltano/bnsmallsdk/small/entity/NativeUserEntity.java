/*
 * Pairs a user id with a package name string, both plain strings with getters and setters and no
 * checks.
 */
package com.jaltano.bnsmallsdk.small.entity;

public class NativeUserEntity {
    private String uid;
    private String packgeName;

    public String getPackgeName() {
        return packgeName;
    }

    public void setPackgeName(String packgeName) {
        this.packgeName = packgeName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
