/*
 * Scores the current device as 0, 1 or 2 and hands the score to queued listeners. detectGrade runs
 * its checks in a fixed order (native type, emulator build properties, operator name, then
 * battery, GPS, sensor, Bluetooth and dialer presence) and returns at the first match, reporting
 * it as text through the optional MessageCallback. GradeTask calls detectGrade in the background,
 * writes mGrade and then calls dispatchGrade. The single instance is created lazily through a
 * holder class.
 */
package com.ximalaya.ting.android.detect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhoneGrade {
    private final String TAG = "PhoneGrade";
    private Context mContext;
    private MessageCallback mMessageCallback;
    /**
     * Volatile because GradeTask writes it on the main thread while getGrade may be read from any
     * thread; 1000 is what callers see before a result arrives.
     */
    volatile int mGrade = 1000;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen once across threads.
     */
    private static class PhoneGradeHolder {
        private static PhoneGrade instance = new PhoneGrade();
    }

    private PhoneGrade() {
        mGradeCallbacks = new ArrayList<>();
    }

    public static PhoneGrade getInstance() {
        return PhoneGradeHolder.instance;
    }

    public interface GradeCallback {
        void onGradeReceived(int grade);
    }

    /**
     * Guarded by this object's monitor, since both adding and dispatching are synchronized.
     */
    private List<PhoneGrade.GradeCallback> mGradeCallbacks;

    public synchronized void addGradeCallback(PhoneGrade.GradeCallback callback) {
        mGradeCallbacks.add(callback);
    }

    /**
     * Each callback gets the current mGrade once and is removed right after, so a listener added
     * later waits for the next dispatch; an empty list does nothing.
     */
    public synchronized void dispatchGrade() {
        Iterator<PhoneGrade.GradeCallback> iterator = mGradeCallbacks.iterator();
        while (iterator.hasNext()) {
            PhoneGrade.GradeCallback callback = iterator.next();
            callback.onGradeReceived(mGrade);
            iterator.remove();
        }
    }

    /**
     * Returns 2 for a negative native type, an emulator build or an operator named android, 1 when
     * isLimitedDevice finds something missing, otherwise 0. Checks stop at the first match, so the
     * feature checks never run on a device already graded 2.
     */
    final int detectGrade() {
        int type = getNativeType();
        if (type < 0) {
            reportMessage("native find the type " + type);
            return 2;
        }
        if (isEmulator())
            return 2;
        if(isNetworkOperatorAndroid(mContext)) {
            reportMessage("isOperatorNameAndroid ");
            return 2;
        }
        if (isLimitedDevice())
            return 1;
        return 0;
    }

    /**
     * Battery readings are required on every device, but the GPS, sensor, Bluetooth and dialer
     * checks apply only when the screen is at most 7 inches, so a large screen passes on battery
     * data alone. The first failing check is reported and ends the method.
     */
    private boolean isLimitedDevice() {
        String batteryTemperature = getBatteryTemperature(mContext);
        if (TextUtils.isEmpty(batteryTemperature)) {
            reportMessage("battery temp is null");
            return true;
        }
        String volt = getBatteryVoltage(mContext);
        if (TextUtils.isEmpty(volt)) {
            reportMessage("battery volt is null");
            return true;
        }

        if (!ScreenUtil.isLargeScreen(mContext)) {
            if (!hasGpsProvider(mContext)) {
                reportMessage("no GPS sensor");
                return true;
            }

            if (!hasRequiredSensors(mContext)) {
                reportMessage("no GRAVITY ACCELEROMETER  LIGHT sensor");
                return true;
            }
            if (!hasBluetooth()) {
                reportMessage("no Bluetooth");
                return true;
            }
            if (!canResolveDialIntent()) {
                reportMessage("no canResolveTelephoneIntent");
                return true;
            }
        }
        return false;
    }


    /**
     * Case handling differs per check: FINGERPRINT is lowercased for the vbox search, while MODEL,
     * MANUFACTURER and PRODUCT use case-sensitive contains.
     */
    private boolean isEmulator() {
        if (Build.FINGERPRINT.toLowerCase().contains("vbox")) {
            reportMessage("Build.FINGERPRINT " + Build.FINGERPRINT);
            return true;
        }
        if (Build.FINGERPRINT.equalsIgnoreCase("sdk")) {
            reportMessage("Build.FINGERPRINT " + Build.FINGERPRINT);
            return true;
        }
        if (Build.MODEL.contains("google_sdk")) {//原生模拟器
            reportMessage("Build.MODEL " + Build.MODEL);
            return true;
        }
        if (Build.MODEL.contains("Emulator")) {//Android模拟器
            reportMessage("Build.MODEL " + Build.MODEL);
            return true;
        }
        if (Build.MANUFACTURER.contains("Genymotion")) {
            reportMessage("Build.MANUFACTURER " + Build.MANUFACTURER);
            return true;
        }
        if (Build.PRODUCT.contains("google_sdk")) {
            reportMessage("Build.PRODUCT " + Build.PRODUCT);
            return true;
        }
        if (Build.HARDWARE.equalsIgnoreCase("goldfish")) {
            reportMessage("Build.HARDWARE " + Build.HARDWARE);
            return true;
        }
        if (Build.BRAND.equalsIgnoreCase("generic")) {
            reportMessage("Build.HARDWARE " + Build.HARDWARE);
            return true;
        }
        return false;
    }

    /**
     * Bound from a loaded native library; if it is missing the call throws UnsatisfiedLinkError,
     * which GradeTask catches.
     */
    public native int getNativeType();

    void reportMessage(String contentMessage) {
        if (null != mMessageCallback) {
            mMessageCallback.onMessage(contentMessage);
        }
    }


    /**
     * 获取电池温度
     */
    private String getBatteryTemperature(Context context) {
        if (context == null) {
            return null;
        }

        // A null receiver just reads the sticky battery broadcast without registering anything, so
        // nothing needs unregistering.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return null;
        }
        int value = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // Zero and the -1 default both count as missing, so a reading of 0 makes isLimitedDevice
        // flag the device.
        if (value > 0) {
            return String.valueOf(value);
        }
        return null;
    }



    public static boolean isNetworkOperatorAndroid(Context context){
        boolean b = false;
        // Any failure, such as a missing telephony service, leaves the result false so detection
        // continues.
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperatorName = tm.getNetworkOperatorName();
            if ("android".equalsIgnoreCase(networkOperatorName)) {
                b = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    private String getBatteryVoltage(Context context) {
        if (context == null) {
            return null;
        }

        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return null;
        }

        // Same sticky-broadcast read as for temperature; only a positive voltage counts as
        // present.
        int value = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        if (value > 0) {
            return String.valueOf(value);
        }
        return null;
    }

    private boolean hasGpsProvider(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // getAllProviders also lists disabled providers, so GPS counts as present even when it is
        // switched off.
        List providers = lm.getAllProviders();
        if (providers == null) {
            return false;
        }
        return providers.contains(LocationManager.GPS_PROVIDER);
    }

    // true as soon as any gravity, accelerometer or light sensor is present
    private boolean hasRequiredSensors(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) {
            return false;
        }

        List<Sensor> sensorList = sm.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensorList) {
            switch (sensor.getType()) {
                case Sensor.TYPE_GRAVITY:
                case Sensor.TYPE_ACCELEROMETER:
                case Sensor.TYPE_LIGHT:
                    return true;

                default:
                    break;
            }
        }

        return false;
    }

    private boolean hasBluetooth() {
        // A null default adapter means the device has no Bluetooth support.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    private boolean canResolveDialIntent() {
        try {
            Intent intent = new Intent();
            // The number only forms a tel: URI; what matters is whether some activity handles
            // ACTION_DIAL for it.
            intent.setData(Uri.parse("tel:123456"));
            intent.setAction(Intent.ACTION_DIAL);
            return intent.resolveActivity(mContext.getPackageManager()) != null;
        } catch (Exception e) {
            // An exception while resolving counts as capable, so the device is not marked limited
            // for this reason.
            return true;
        }
    }


    /**
     * Returns 1000 until a GradeTask result has been stored.
     */
    public int getGrade() {
        return this.mGrade;
    }
}
