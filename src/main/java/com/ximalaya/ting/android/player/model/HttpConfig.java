package com.ximalaya.ting.android.player.model;

/**
 * The HTTP proxy settings a player downloads through.
 */
public class HttpConfig {
}
