package com.ximalaya.ting.android.opensdk.model.ad;

/** An ad source to preview in the player. */
public class AdPreviewModel {
}
