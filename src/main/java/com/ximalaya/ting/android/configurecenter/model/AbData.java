/*
 * Turns a signed A/B plan response body into a list of Plan objects. Both parsers bind the body
 * with Gson and reject a nonzero ret. They then re-read the raw "plans" array, sign it through the
 * given ICreateSignature, and accept the list only when that signature matches the body's
 * signature field. parseAbData also stores maxId in the shared Plan.MAX_ID.
 */
package com.ximalaya.ting.android.configurecenter.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbData {

	public int ret;
	public String msg;
	public List<Plan> plans;
	public long maxId;
	public String signature;

	/**
	 * Returns null for a null body, a nonzero ret, absent plans, a signature mismatch, or any
	 * exception inside the check such as a missing signature field; Plan.MAX_ID changes only when
	 * the list is returned.
	 */
	public static List<Plan> parseAbData(String body, ICreateSignature cs) {
		if (body == null) {
			return null;
		}

		Gson gson = new Gson();
		AbData abData = gson.fromJson(body, AbData.class);
		if (abData == null) {
			return null;
		}

		if (abData.ret != 0) {
			return null;
		}
		if (abData.plans == null) {
			return null;
		} else {
			try {
				JsonParser parser = new JsonParser();
				// The signed text is the plans array re-serialized from the parsed tree, not
				// rebuilt from the Plan objects, so it is the server's array in compact JSON form.
				JsonObject finalData = parser.parse(body).getAsJsonObject();
				JsonElement localPlans = finalData.get("plans");
				JsonArray localJason = localPlans.getAsJsonArray();
				String localjson = localJason.toString();

				Map<String, String> params = new HashMap<>();
				params.put("plans", localjson);
				String s = cs.createSignature(params);

				if (!abData.signature.equals(s)) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		Plan.MAX_ID = abData.maxId;
		return abData.plans;
	}

	/**
	 * Differs from parseAbData only in returning an empty list when plans is absent and in leaving
	 * Plan.MAX_ID untouched.
	 */
	public static List<Plan> parseAbSyncData(String body, ICreateSignature cs) {
		if (body == null) {
			return null;
		}

		Gson gson = new Gson();
		AbData abData = gson.fromJson(body, AbData.class);
		if (abData == null) {
			return null;
		}

		if (abData.ret != 0) {
			return null;
		}
		if (abData.plans == null) {
			return new ArrayList<>();
		} else {
			try {
				JsonParser parser = new JsonParser();
				JsonObject finalData = parser.parse(body).getAsJsonObject();
				JsonElement localPlans = finalData.get("plans");
				JsonArray localJason = localPlans.getAsJsonArray();
				String localjson = localJason.toString();

				Map<String, String> params = new HashMap<>();
				params.put("plans", localjson);
				String s = cs.createSignature(params);

				if (!abData.signature.equals(s)) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return abData.plans;
	}
}
