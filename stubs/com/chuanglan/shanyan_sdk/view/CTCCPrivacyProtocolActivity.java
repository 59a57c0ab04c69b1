// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): the SDK's page that shows the carrier's privacy terms.
package com.chuanglan.shanyan_sdk.view;

import android.app.Activity;

/**
 * An empty page in this stub, unlike the SDK's, which loads the terms.
 */
public class CTCCPrivacyProtocolActivity extends Activity {
}
