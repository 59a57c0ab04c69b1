/*
 * A plain record of one mismatched group: its name, its version, both item counts and the item
 * values as text.
 */
package com.ximalaya.ting.android.configurecenter.model;

/**
 * A group whose cached item count did not match the server's, as reported through onLog.
 */
public class ExceptionGroup {

    public String groupName;

    public int version;

    public int clientItemNum;

    public int serverItemNum;

    public String itemValues;
}
