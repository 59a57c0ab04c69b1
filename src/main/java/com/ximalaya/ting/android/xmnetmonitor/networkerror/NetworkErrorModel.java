/*
 * A plain data holder whose fields are package-private; errorTypes starts as an empty list, so
 * Gson writes [] rather than leaving the key out.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts of the requests to one domain and service; Gson writes the field names as the JSON keys.
 */
public class NetworkErrorModel {
    String domain;
    String service;
    String protocol;
    int ipType;
    int successNum;
    int errorNum;
    List<ErrorType> errorTypes = new ArrayList<>();

    /** How often one kind of error (a status code or an exception name) was seen. */
    public static class ErrorType {
        String error;
        int num;
    }
}
