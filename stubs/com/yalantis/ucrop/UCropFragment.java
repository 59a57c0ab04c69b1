// Stand-in for uCrop's UCropFragment: only its result type, which UCropFragmentCallback hands over.
package com.yalantis.ucrop;

import android.content.Intent;

public class UCropFragment {

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }
}
