package com.ximalaya.ting.android.opensdk.model.task;

/** The state of a listening task handed to the player process. */
public class TaskStatusInfo {
}
