/*
 * Null passes through as null; any other text goes to the shared LoginEncryptUtil instance, and
 * its result is returned.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * Encrypts a single login field, such as the account or the mobile number, before it is sent.
 */
class FieldEncryptor {

    static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return LoginEncryptUtil.getInstance().encrypt(text);
    }
}
