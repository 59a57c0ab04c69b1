/*
 * A plain holder of a group's version, refresh flag and items; items starts as an empty list, not
 * null.
 */
package com.ximalaya.ting.android.configurecenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of config items at a server version.
 */
public class Group {

    public int version;

    public boolean refresh;

    public List<Item> items = new ArrayList<>();
}
