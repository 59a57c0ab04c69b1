/*
 * Holds one A/B action: a type string and an optional string map of parameters, with toString
 * printing a null map as "null".
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.collection.ArrayMap;

public class Action {
	/**
	 * 动作类型
	 */
	public String actionType;
	/**
	 * 传入该ABTest分组的参数
	 */
	public ArrayMap<String, String> payload;

	@Override
	public String toString() {
		return "actionType=" + this.actionType + " payload=" + (payload == null ? "null" : payload.toString());
	}
}
