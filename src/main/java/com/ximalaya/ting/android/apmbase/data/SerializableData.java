package com.ximalaya.ting.android.apmbase.data;

import com.ximalaya.ting.android.apmbase.model.UploadPayload;

/**
 * Monitor data that is reported as its serialized form: an upload payload.
 */
public abstract class SerializableData extends UploadPayload {
}
