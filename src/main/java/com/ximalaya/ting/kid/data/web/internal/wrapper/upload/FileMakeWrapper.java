/*
 * Plain holder for a response that carries one file URL; it has no conversion step.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

public class FileMakeWrapper {
    public String fileUrl;
}
