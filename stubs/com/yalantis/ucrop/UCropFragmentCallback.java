// Stand-in for uCrop's UCropFragmentCallback: what a crop fragment reports to its host.
package com.yalantis.ucrop;

public interface UCropFragmentCallback {

    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
