/*
 * Empty abstract base class for uploaders that declares no state or methods.
 */
package com.ximalaya.ting.android.upload.common;

public abstract class UploadBase {

}
