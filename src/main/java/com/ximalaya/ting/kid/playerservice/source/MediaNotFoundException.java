/*
 * Checked exception with no message or fields of its own.
 */
package com.ximalaya.ting.kid.playerservice.source;

public class MediaNotFoundException extends Exception {
}
