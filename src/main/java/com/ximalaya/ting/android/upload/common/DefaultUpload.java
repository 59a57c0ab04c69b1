/*
 * Concrete UploadBase subclass that declares no members and adds no behavior.
 */
package com.ximalaya.ting.android.upload.common;

public class DefaultUpload extends UploadBase {

}
