/*
 * Plain public fields with no validation; regexp is kept as text and not compiled.
 */
package com.ximalaya.prerequest;

/**
 * One request to make ahead of a page: its URL and the pattern of page requests it answers.
 */
public class RequestItemConfig {
    public String url;
    public String regexp;
}
