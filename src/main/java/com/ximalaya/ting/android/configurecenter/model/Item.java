/*
 * Holds one named configuration value as a string plus type codes, and converts it on demand. The
 * no-argument getters check metaType first, throwing CastException or returning null on a
 * mismatch, and then parse value. Each default-taking getter calls its no-argument form and
 * returns the default on any exception. List and map values are parsed with Gson into the element
 * type chosen by metaSubType.
 */
package com.ximalaya.ting.android.configurecenter.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.IVFetch;
import com.ximalaya.ting.android.configurecenter.exception.CastException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Item implements IVFetch {

	public String name;

	public String value;

	//metaType: 1 布尔，2 整数，3 浮点，4 字符串，6 列表，7 Map
	public int metaType;

	//当metaType为6 或 7的时候，metaSubType生效：
	/**
	 *  1   ArrayList<Boolean> 或 HashMap<String, Boolean>
	 *  2   ArrayList<Integer> 或 HashMap<String, Integer>
	 *  3   ArrayList<Float> 或 HashMap<String, Float>
	 *  4   ArrayList<String> 或 HashMap<String, String>
	 */
	public int metaSubType;

	/**
	 * Copies value and both type codes from the server item but keeps this item's name, which
	 * mergeCacheAndLocal used to match them.
	 */
	@Override
	public void update(Item item) throws Exception{
		this.value = item.value;
		this.metaType = item.metaType;
		this.metaSubType = item.metaSubType;
	}


	/**
	 * Boolean.valueOf yields false for any text other than "true" in any letter case, so the
	 * default is returned only when metaType is not 1.
	 */
	@Override
	public boolean getBool(boolean defaultValue) throws  Exception{
		try {
			return getBool();
		} catch (Exception e) {

		}
		return defaultValue;
	}

	/**
	 * The default also covers a value that is not an integer, since Integer.valueOf then throws
	 * NumberFormatException.
	 */
	@Override
	public int getInt(int defaultValue) throws  Exception{
		try {
			return getInt();
		} catch (Exception e) {

		}

		return defaultValue;
	}

	@Override
	public float getFloat(float defaultValue) throws  Exception{
		try {
			return getFloat();
		} catch (Exception e) {

		}

		return defaultValue;
	}

	@Override
	public String getString(String defaultValue) throws  Exception{

		try {
			return getString();
		} catch (Exception e) {

		}

		return defaultValue;
	}

	/**
	 * A type mismatch gives null rather than an exception. So does a subtype outside 1 to 4 or
	 * unparsable JSON, through getListOrMap.
	 */
	@Override
	public List getList() throws Exception {
		if (metaType != 6) {
			return null;
		}

		return (List) getListOrMap(6);
	}

	@Override
	public Map getMap() throws Exception {

		if (metaType != 7) {
			return null;
		}

		return (Map) getListOrMap(7);
	}

	/**
	 * Returns the raw value whatever metaType says.
	 */
	@Override
	public String getJson() throws Exception{
		return value;
	}

	@Override
	public boolean getBool() throws  Exception{
		if (metaType != 1) {
			throw new CastException();
		}

		return Boolean.valueOf(value);
	}

	@Override
	public int getInt() throws  Exception{
		if (metaType != 2) {
			throw new CastException();
		}

		return Integer.valueOf(value);
	}

	@Override
	public float getFloat() throws  Exception{
		if (metaType != 3) {
			throw new CastException();
		}

		return Float.valueOf(value);
	}

	/**
	 * Throws only when metaType is not 4 and value is null or empty. Any other value is returned
	 * as stored, even under a non-string type.
	 */
	@Override
	public String getString() throws  Exception{
		if (metaType != 4 && TextUtils.isEmpty(value)) {
			throw new CastException();
		}

		return value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The metaType argument picks a list or a map, and metaSubType picks Boolean, Integer, Float
	 * or String elements. For example, type 7 with subtype 2 parses {"a":1} into a HashMap<String,
	 * Integer>.
	 */
	private Object getListOrMap(int metaType) {
		Object ret = null;
		try {
			switch (metaSubType){
				case 1:
					if (metaType == 6) {
						ret = new Gson().fromJson(value, new TypeToken<ArrayList<Boolean>>() {}.getType());

					} else if (metaType == 7) {
						ret = new Gson().fromJson(value, new TypeToken<HashMap<String, Boolean>>() {}.getType());

					}
					break;
				case 2:
					if (metaType == 6) {
						ret = new Gson().fromJson(value, new TypeToken<ArrayList<Integer>>() {}.getType());

					} else if (metaType == 7) {
						ret = new Gson().fromJson(value, new TypeToken<HashMap<String, Integer>>() {}.getType());
					}
					break;
				case 3:
					if (metaType == 6) {
						ret = new Gson().fromJson(value, new TypeToken<ArrayList<Float>>() {}.getType());

					} else if (metaType == 7) {
						ret = new Gson().fromJson(value, new TypeToken<HashMap<String, Float>>() {}.getType());
					}
					break;
				case 4:
					if (metaType == 6) {
						ret = new Gson().fromJson(value, new TypeToken<ArrayList<String>>() {}.getType());

					} else if (metaType == 7) {
						ret = new Gson().fromJson(value, new TypeToken<HashMap<String, String>>() {}.getType());
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Always returns null.
	 */
	@Override
	public Enum getEnum() throws Exception {
		return null;
	}
}
