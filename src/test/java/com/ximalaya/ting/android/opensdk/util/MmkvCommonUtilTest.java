package com.ximalaya.ting.android.opensdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Values moved from the old SharedPreferences store into MMKV. */
@RunWith(RobolectricTestRunner.class)
public class MmkvCommonUtilTest {

    @Test
    public void removedMigratedKeyStaysRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.getInstanceForPlayer(context);
        MmkvCommonUtil util = new MmkvCommonUtil(context, "mmkv_common_util_test");
        context.getSharedPreferences("ting_data", Context.MODE_PRIVATE).edit().putString("nick", "old").commit();
        util.getStringCompat("nick"); // copies the value into MMKV, so the key is in both stores

        util.removeCompat("nick");

        assertNull(util.getStringCompat("nick"));
        assertFalse(util.containsKeyCompat("nick"));
    }
}
