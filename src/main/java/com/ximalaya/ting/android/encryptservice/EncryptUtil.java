/*
 * Java front end to a native library named encrypt: signatures, the uuid and the other values all
 * come from its native methods. init must run first, because it stores the application context and
 * loads the library once per process, and every public method passes that stored mContext to
 * native code while ignoring its own context argument. Parameter maps are either flattened into
 * parallel key and value arrays (signWithAlgorithm) or joined into a sorted query string
 * (buildSignature) before the native call. The object is a lazily created singleton.
 */
package com.ximalaya.ting.android.encryptservice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EncryptUtil {
    /**
     * Holds the application context, so the singleton does not keep an Activity alive; null until
     * init runs.
     */
    private Context mContext;
    private EncryptUtil() {
        mCacheKey = -1L;
    }

    /**
     * -1 marks that the native key used by encryptBytes has not been fetched yet.
     */
    private long mCacheKey;
    public static boolean enabled=true;
    /**
     * Process-wide flag so the library is loaded at most once, even when init is called repeatedly
     * or from several threads.
     */
    private static boolean loaded;

    public void init(Context context, NativeLoader loader) {
        if (context == null)
            return;
        if (!(context instanceof Application)) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        // mContext is refreshed on each call; only the library load is skipped once it has
        // happened.
        if (loaded) {
            return;
        }
        // Re-checking inside the class lock keeps two racing threads from both loading the
        // library.
        synchronized (EncryptUtil.class) {
            if (loaded) {
                return;
            }
            // A caller-supplied NativeLoader takes over loading the library named encrypt;
            // otherwise System.loadLibrary searches the app's native library path.
            if (loader != null) {
                loader.load(mContext, "encrypt");
            } else {
                System.loadLibrary("encrypt");
            }
            loaded = true;
        }
    }

    public void init(Context context) {
        init(context, null);
    }

    private static class EncryptUtilHolder {
        private static final EncryptUtil instance = new EncryptUtil();
    }

    /**
     * The context argument is ignored; callers still need init before any native method is used.
     */
    public static synchronized EncryptUtil getInstance(Context context) {
        return EncryptUtilHolder.instance;
    }

    public String signParams(Context context , Map<String, String> requestParams) {
        // Always uses algorithm 4, and as a side effect the caller's map gains a signature entry.
        String algorithm = signWithAlgorithm(mContext, requestParams, 4);
        return algorithm;
    }

    public void addSignature(Context context , Map<String, String> map) {
        if (map == null) {
            return;
        }
        // If the map already holds a signature key, its value becomes part of the signed string.
        String result = buildSignature(mContext, map);
        map.put("signature", result );
    }

    public String getUuid(Context context) {
        return iMhvwLauir(mContext);
    }

    public String getDeviceId(Context context) { return IyXDgoOzjH(mContext); }


    /**
     * Copies params so iteration runs over a snapshot; entries with an empty key or value are
     * skipped, and i counts the kept pairs. E.g. {a:1, b:'', c:3} fills keys [a, c, null] with i =
     * 2, and only the first 2 slots are passed on. Pairs keep HashMap order, not sorted order. An
     * algo outside 0 to 6 leaves sign null, and that null is still written under signature.
     */
    private String signWithAlgorithm(Context context, Map<String, String> params, int algo) {
        String sign = null;
        Map<String, String> param = new HashMap<>(params);
        int length = param.size();
        String keys[] = new String[length];
        String values[] = new String[length];
        Iterator iter = param.entrySet().iterator();
        int i = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            keys[i] = key;
            values[i] = value;
            i++;
        }

        // 0 and 2 share one native routine, as do 3 and 4.
        switch (algo) {
            case 0:
            case 2:
                sign = uUAkBHEqjL(mContext, keys, values, i);
                break;
            case 1:
                sign = MInaJTYjMp(mContext, keys, values, i);
                break;
            case 3:
            case 4:
                sign = OltMYdHEgW(mContext, keys, values, i);
                break;
            case 5:
                sign = AkGmgdwSOh(mContext, keys, values, i);
                break;
            case 6:
                sign = sxMaQOpsOT(mContext, keys, values, i);
                break;
            default:
                break;
        }
        params.put("signature", sign);
        return sign;
    }

    public String buildSignature(Context context, Map<String, String> params) {
        // An empty map returns an empty string without calling native code.
        if (params.isEmpty()) {
            return "";
        }
        StringBuilder paramsBuilder = new StringBuilder();
        String[] keys = new String[params.size()];
        params.keySet().toArray(keys);

        // Keys are sorted in natural String order, so the same map always yields the same string;
        // e.g. {b:2, a:1} becomes a=1&b=2.
        List<String> keyList = Arrays.asList(keys);
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            paramsBuilder.append(key);
            paramsBuilder.append("=");
            paramsBuilder.append(value);
            if (i != keyList.size() - 1) {
                paramsBuilder.append("&");
            }
        }
        String paramsStr = paramsBuilder.toString();
        Logger2.info("MainActivityLog", "paramsStr:" + paramsStr);
        return oiiuqercTQ(mContext, paramsStr);
    }

    /**
     * Synchronized so concurrent callers fetch the key only once; data must be non-null because
     * its length is read.
     */
    public synchronized byte[] encryptBytes(Context context , byte[] data) {
        if (mCacheKey == -1) {
            // 初始化 mCacheKey
            mCacheKey = xEhgeTcUke(mContext);
        }
        final byte[] retVal = NmzTUpKbrU(mContext, mCacheKey, data, data.length);
        return retVal;
    }

    public String encryptString(String s) {
        return kkMGImQhtF(mContext, s);
    }

    public String convertString(String s) {
        return PVhbFCRVWv(mContext, s);
    }

    public String hashString( Context context,String s) {
        return hnHFnCwqor(mContext, s);
    }

    /**
     * Native entry points bound from the encrypt library loaded in init; calling any of them
     * before the library is loaded throws UnsatisfiedLinkError.
     */
    private native String AkGmgdwSOh(Context context , String[] keyArr, String[] valArr, int length);

    private native byte[] BZpJtraYXc(Context context , byte[] data, byte[] iv);

    private native byte[] CXYRlwlkMS(Context context , byte[] data, byte[] first, byte[] second);

    private native String DiemciTfZT(Context context , String s) throws Exception;

    private native String DpbGzqJsIx(Context context , String s) throws Exception;

    private native String GlsZaZWMWp(Context context , String s);

    private native String IyXDgoOzjH(Context context);

    private native String MInaJTYjMp(Context context , String[] keyArr, String[] valArr, int length);

    /**
     * Called by encryptBytes with the cached key and the full data length.
     */
    private native byte[] NmzTUpKbrU(Context context , long key, byte[] data, int length);

    private native byte[] OMFjpEBcSa(Context context , byte[] data);

    private native String OUAbgRVpMc(Context context , String s);

    private native byte[] OiuDrxbuWR(Context context , byte[] data, byte[] iv);

    private native String OltMYdHEgW(Context context , String[] keyArr, String[] valArr, int length);

    private native String OmjlfFTRoK(Context context , String s) throws Exception;

    private native String PVhbFCRVWv(Context context , String s);

    private native String PrqpCUbmVZ(Context context);

    private native String STeqjuXubc(Context context , String s);

    private native byte[] SXbkOyDKqK(Context context , long key, byte[] data, int length);

    private native int XvKrnAffUG(Context context );

    private native byte[] ZKFExysVHr(Context context , byte[] data, byte[] iv);

    private native byte[] ZmZXmqIMVt(Context context , byte[] data, byte[] iv);

    private native byte[] aXOCanaxph(Context context , byte[] data) throws Exception;

    private native byte[] afuVFUNtfw(Context context , byte[] data, byte[] iv);

    private native String cBUgEzCLPX(Context context , String s);

    private native String hnHFnCwqor(Context context , String s);

    private native String iMhvwLauir(Context context );

    private native String jleaWmOkaO(Context context , String param, String version);

    private native String kkMGImQhtF(Context context , String s);

    private native void nFNgIVcmYR(Context context , long key);

    private native String oiiuqercTQ(Context context , String paramsStr);

    private native String pSrGSOMCYo(Context context , String[] keys, String[] values, int length);

    private native String qtcZEPFsJa(Context context , String s);

    private native String rEcXdlibRe(Context context , String s);

    private native String sxMaQOpsOT(Context context , String[] keys, String[] values, int length);

    private native String tfAPIKfcKm(Context context , String s) throws Exception;

    private native byte[] toziNLZIeE(Context context , byte[] data) throws Exception;

    private native List<PackageInfo> uOWamFJiJN(Context ctx, int packageName);

    private native String uUAkBHEqjL(Context context , String[] keys, String[] values, int length);

    private native String vpXGfhkoXh(Context context , String s) throws Exception;

    private native String vraOZZNerm(Context context);

    private native String xDQMAduGkZ(Context context , Map<String, String> params);

    /**
     * Supplies the long key that encryptBytes caches in mCacheKey.
     */
    private native long xEhgeTcUke(Context context );

    private native byte[] yyUqcGmvsw(Context context , byte[] data) throws Exception;


}
