/*
 * Tag key LayoutInflaterAgent uses to store a view's layout id.
 */
package com.ximalaya.aspect;

public final class InflateKeys {

    public static final class TagKeys {
        public static final int common_key_mark_inflate_layout_name = 2131361972;
    }
}
