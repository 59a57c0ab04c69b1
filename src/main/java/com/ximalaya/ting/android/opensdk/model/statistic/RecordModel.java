package com.ximalaya.ting.android.opensdk.model.statistic;

/** Where a play was started from, for the play statistics. */
public class RecordModel {
}
