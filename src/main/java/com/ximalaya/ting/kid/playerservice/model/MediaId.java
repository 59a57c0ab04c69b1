/*
 * Marker for media ids that requires both Parcelable and Serializable support.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcelable;

import java.io.Serializable;

public interface MediaId extends Parcelable,Serializable{
}
