// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): UI config of the sign-in page; the page is never shown, so the builder keeps nothing.
package com.chuanglan.shanyan_sdk.e;

import android.graphics.drawable.Drawable;
import android.view.View;

public class b {

    public static a_2 a_2() {
        return new a_2();
    }

    public static class a_2 {

        public a_2 a(boolean value) {
            return this;
        }

        public a_2 a(int value) {
            return this;
        }

        public a_2 a(String value) {
            return this;
        }

        public a_2 a(Drawable value) {
            return this;
        }

        public a_2 b(Drawable value) {
            return this;
        }

        public a_2 b(int value) {
            return this;
        }

        public a_2 c(int value) {
            return this;
        }

        public a_2 d(int value) {
            return this;
        }

        public a_2 b(boolean value) {
            return this;
        }

        public a_2 e(int value) {
            return this;
        }

        public a_2 f(int value) {
            return this;
        }

        public a_2 g(int value) {
            return this;
        }

        public a_2 d(boolean value) {
            return this;
        }

        public a_2 b(String value) {
            return this;
        }

        public a_2 j(int value) {
            return this;
        }

        public a_2 c(Drawable value) {
            return this;
        }

        public a_2 i(int value) {
            return this;
        }

        public a_2 h(int value) {
            return this;
        }

        public a_2 k(int value) {
            return this;
        }

        public a_2 l(int value) {
            return this;
        }

        public a_2 n(int value) {
            return this;
        }

        public a_2 e(boolean value) {
            return this;
        }

        public a_2 q(int value) {
            return this;
        }

        public a_2 g(boolean value) {
            return this;
        }

        public a_2 p(int value) {
            return this;
        }

        public a_2 o(int value) {
            return this;
        }

        public a_2 f(boolean value) {
            return this;
        }

        public a_2 m(int value) {
            return this;
        }

        public a_2 c(boolean value) {
            return this;
        }

        public a_2 d(Drawable value) {
            return this;
        }

        public a_2 e(Drawable value) {
            return this;
        }

        public a_2 h(boolean value) {
            return this;
        }

        public a_2 c(String value) {
            return this;
        }

        public a_2 a(String name, String url) {
            return this;
        }

        public a_2 b(String name, String url) {
            return this;
        }

        public a_2 a(int baseColor, int linkColor) {
            return this;
        }

        public a_2 a(String prefix, String and1, String and2, String and3, String suffix) {
            return this;
        }

        public a_2 a(int left, int top, int right, int bottom) {
            return this;
        }

        public a_2 a(View view, boolean finish, int left, int top, int right, int bottom, com.chuanglan.shanyan_sdk.d.i listener) {
            return this;
        }

        public b a() {
            return new b();
        }
    }
}
