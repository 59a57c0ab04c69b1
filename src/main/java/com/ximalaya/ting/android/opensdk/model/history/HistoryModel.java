package com.ximalaya.ting.android.opensdk.model.history;

/** One entry of the play history. */
public class HistoryModel {
}
