/*
 * Builds JSON object text by appending to a string, without a JSON library. ObjBuilder starts from
 * "{", or from an existing object with its closing brace swapped for a comma. It takes entries
 * through put or putString, each followed by a comma, and end swaps the final comma for "}".
 * toJsonStr does the same in one call from alternating keys and values.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;

/**
 * 连接jsonstr 简单实现<br/>
 * <b>传入初始化{} 时：</b> 会移除最后一个“}”,然后添加","
 */
public class JsonStrBuilder implements NoProguard {

    public static ObjBuilder object(String objStr) {
        return new ObjBuilder(objStr);
    }

    public static ObjBuilder object() {
        return new ObjBuilder();
    }

    public static class ObjBuilder implements NoProguard {
        /**
         * Between calls the buffer ends in "{" or in the comma after the last entry; end depends
         * on that.
         */
        private StringBuilder sb;

        public ObjBuilder() {
            sb = new StringBuilder();
            start();
        }

        public ObjBuilder(int capacity) {
            sb = new StringBuilder(capacity);
            start();
        }

        /**
         * @param objStr {...}
         */
        public ObjBuilder(String objStr) {
            sb = new StringBuilder(objStr);
            // For example, {"a":1} becomes {"a":1, ready for more entries, and {} becomes {, which
            // end turns back into {}. Text not wrapped in braces is refused, and an empty string
            // fails on charAt(0).
            if (objStr.charAt(0) == '{' && objStr.charAt(objStr.length() - 1) == '}') {
                sb.delete(sb.length() - 1, sb.length()).append(",");
            } else {
                throw new IllegalArgumentException();
            }
        }

        private void start() {
            sb.append("{");
        }

        public void put(String key, Object object) {
            sb.append("\"").append(key).append("\"").append(":");
            String string = String.valueOf(object);
            // Integer, Long, Float, Double and Boolean values are written bare, as is any value
            // whose text starts with { or [. So put("n", 5) adds "n":5 and put("s", "x") adds
            // "s":"x". A null value becomes the quoted text "null".
            if (Integer.class.isInstance(object) || Long.class.isInstance(object) || string.startsWith("{") || string
                    .startsWith("[")) {
                sb.append(object);
            } else if (Float.class.isInstance(object) || Double.class.isInstance(object) || Boolean.class.isInstance
                    (object)) {
                sb.append(object);
            } else {
                sb.append("\"").append(object).append("\"");
            }
            sb.append(",");
        }

        public void putString(String key, Object object) {
            sb.append("\"").append(key).append("\"").append(":");
            String string = String.valueOf(object);
            sb.append("\"").append(string).append("\"");
            sb.append(",");
        }

        public String end() {
            // Length 1 means only "{" was written, so there is no comma to remove. Afterwards the
            // buffer is emptied, not reset to "{".
            if (sb.length() == 1) {
                sb.append("}");
            } else {
                sb.delete(sb.length() - 1, sb.length()).append("}");
            }
            String ret = sb.toString();
            sb.delete(0, sb.length());
            return ret;
        }

        /**
         * 按 key, value, key, value ... 的顺序拼接json字符串
         */
        public static String toJsonStr(Object... keyValues) {
            // A null array or an odd count is refused, since each value pairs with the key before
            // it.
            if (keyValues == null || keyValues.length < 0 || keyValues.length % 2 > 0) {
                throw new IllegalArgumentException();
            }
            int len = keyValues.length / 2;
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (int i = 0; i < len; i++) {
                // Entries with a null or empty key, or with a null value, are skipped entirely.
                if (keyValues[2 * i] == null || TextUtils.isEmpty(keyValues[2 * i].toString())) {
                    continue;
                }
                if (keyValues[2 * i + 1] == null) {
                    continue;
                }
                String string = String.valueOf(keyValues[2 * i + 1]);
                sb.append("\"");
                sb.append(keyValues[2 * i]);
                sb.append("\"");
                sb.append(":");

                // Unlike put, this quotes Float, Double and Boolean values: toJsonStr("a", 1, "b",
                // true) gives {"a":1,"b":"true"}.
                if (Integer.class.isInstance(keyValues[2 * i + 1]) || Long.class.isInstance(keyValues[2 * i + 1]) ||
                        string.startsWith("{") || string
                        .startsWith("[")) {
                    sb.append(string);
                } else {
                    sb.append("\"");
                    sb.append(string);
                    sb.append("\"");
                }

                sb.append(",");
            }
            // 没有写入任何键值对时保留"{"
            if (sb.length() > 1) {
                sb.delete(sb.length() - 1, sb.length());
            }
            sb.append("}");
            return sb.toString();
        }

    }
}
