// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): UI config of the sign-in page; the builder keeps only the app's own views, which the page shows.
package com.chuanglan.shanyan_sdk.f;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class b {

    public final List<View> customViews;

    b(List<View> customViews) {
        this.customViews = customViews;
    }

    public static a a_2() {
        return new a();
    }

    public static class a {

        private final List<View> customViews = new ArrayList<>();

        /**
         * This setter and the others like it drop their values, unlike the SDK's builder, which
         * sets the sign-in page's colors, texts, images and sizes from them.
         */
        public a a(boolean value) {
            return this;
        }

        public a a(int value) {
            return this;
        }

        public a a(String value) {
            return this;
        }

        public a a(Drawable value) {
            return this;
        }

        public a b(Drawable value) {
            return this;
        }

        public a b(int value) {
            return this;
        }

        public a c(int value) {
            return this;
        }

        public a d(int value) {
            return this;
        }

        public a b(boolean value) {
            return this;
        }

        public a e(int value) {
            return this;
        }

        public a f(int value) {
            return this;
        }

        public a g(int value) {
            return this;
        }

        public a d(boolean value) {
            return this;
        }

        public a b(String value) {
            return this;
        }

        public a j(int value) {
            return this;
        }

        public a c(Drawable value) {
            return this;
        }

        public a i(int value) {
            return this;
        }

        public a h(int value) {
            return this;
        }

        public a k(int value) {
            return this;
        }

        public a l(int value) {
            return this;
        }

        public a n(int value) {
            return this;
        }

        public a e(boolean value) {
            return this;
        }

        public a q(int value) {
            return this;
        }

        public a g(boolean value) {
            return this;
        }

        public a p(int value) {
            return this;
        }

        public a o(int value) {
            return this;
        }

        public a f(boolean value) {
            return this;
        }

        public a m(int value) {
            return this;
        }

        public a c(boolean value) {
            return this;
        }

        public a d(Drawable value) {
            return this;
        }

        public a e(Drawable value) {
            return this;
        }

        public a h(boolean value) {
            return this;
        }

        public a c(String value) {
            return this;
        }

        public a a(String name, String url) {
            return this;
        }

        public a b(String name, String url) {
            return this;
        }

        public a a(int baseColor, int linkColor) {
            return this;
        }

        public a a(String prefix, String and1, String and2, String and3, String suffix) {
            return this;
        }

        public a a(int left, int top, int right, int bottom) {
            return this;
        }

        /**
         * Keeps only the view. The finish flag, offsets and click listener are dropped, unlike the
         * SDK, which places the view at those offsets and calls the listener on clicks.
         */
        public a a(View view, boolean finish, int left, int top, int right, int bottom, com.chuanglan.shanyan_sdk.d.i listener) {
            customViews.add(view);
            return this;
        }

        public b a() {
            return new b(customViews);
        }
    }
}
