/*
 * Picture-book loading view whose only change is the bookcase background drawable.
 */
package com.albera.xmdisney.module.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.ximalaya.ting.kid.cocos.R

class CocosBookcaseLoadingView(context: Context) : CocosPictureBooksLoadingView(context) {
    init {
        background = ContextCompat.getDrawable(context, R.drawable.bookcase_bg)
    }
}
