/*
 * Verifies and merges signed configuration data grouped by name. createConfig builds a full
 * snapshot from a response, parseBatchDiffData reads an incremental response into a Diff, and
 * mergeCacheAndLocal applies that Diff in place to the caller's cached group map. Both parsers
 * compute a signature over the "json" payload with ICreateSignature and return null on a mismatch.
 * During merging, checkException compares each group's item count with the server's count. On the
 * first attempt, a mismatch records an ExceptionGroup and empties the group so a full reload can
 * follow.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

	public int ret;
	public String msg;
	public String signature;
	public String json;

	@SerializedName("json")
	public ArrayMap<String, Group> groups;

	/**
	 * Returns null when ret is nonzero, the signature differs, or any parse step throws. The
	 * signature is computed over the json field exactly as the string it was sent as, before Gson
	 * turns it into groups.
	 */
	public static Config createConfig(String body, ICreateSignature cs) {
		Config config = new Config();
		try {

			JSONObject jsonObj = new JSONObject(body);
			config.ret = jsonObj.getInt("ret");
			if (config.ret != 0) {
				return null;
			}

			config.signature = jsonObj.getString("signature");
			config.json = jsonObj.getString("json");

			//校验配置数据签名
			Map<String, String> map = new HashMap<>();
			map.put("json", config.json);

			String s = cs.createSignature(map);

			if (!config.signature.equals(s)) {
				return null;
			}

			config.groups = new Gson().fromJson(config.json, new TypeToken<ArrayMap<String, Group>>() {}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return config;
	}

	/**
	 * Unlike createConfig, the json field here is an object, so the signed text is its
	 * re-serialized compact form. Returns null on a nonzero ret, a signature mismatch, an empty or
	 * absent diff map, or any exception.
	 */
	public static Diff parseBatchDiffData(String body, ICreateSignature cs) {
		Config config = new Config();
		try {
			JsonParser parser = new JsonParser();
			JsonObject finalData = parser.parse(body).getAsJsonObject();
			JsonElement ret = finalData.get("ret");
			config.ret = ret.getAsInt();
			if (config.ret != 0) {
				return null;
			}
			JsonElement signature = finalData.get("signature");
			config.signature = signature.getAsString();
			JsonObject jsonObject = finalData.get("json").getAsJsonObject();
			String diffData = jsonObject.toString();

			Map<String, String> params = new HashMap<>();
			params.put("json", diffData);
			String createSignature = cs.createSignature(params);
			if (!config.signature.equals(createSignature)) {
				return null;
			}
			Diff diff = new Diff();
			diff.diff = new Gson().fromJson(diffData, new TypeToken<ArrayMap<String, Diff.DiffData>>() {}.getType());

			if (diff.diff == null || diff.diff.size() <= 0) {
				return null;
			}

			return diff;

		} catch (Exception e) {
		}
		return null;

	}

	//将增量数据合并到本地缓存的分组中，返回是否有更新
	public static boolean mergeCacheAndLocal(Diff diff, ArrayMap<String, Group> groups, List<String> refreshGroups, List<ExceptionGroup> exceptionGroups, int attempt) throws Exception {
		boolean update = false;
		// Each group is handled on its own, and a failure inside one group is caught and printed
		// so the rest still merge. A group missing from the cache is created and inserted before
		// any change is applied.
		for (Map.Entry<String, Diff.DiffData> it : diff.diff.entrySet()) {
			try {
				Diff.DiffData diffData = it.getValue();
				diffData.groupName = it.getKey();
				diffData.parseDiffItems();

				Group diffGroup = groups.get(it.getKey());
				if (diffGroup == null) {
					diffGroup = new Group();
					groups.put(it.getKey(), diffGroup);
				}
				//服务器下发的记录数
				int oldItemNum = diffData.itemNum;

				//刷新命令，清除所有增量数据
				diffGroup.refresh = diffData.refresh;
				// A refresh command empties the group, resets its version to 0, reports its name
				// in refreshGroups and skips all diff items for it.
				if (diffData.refresh) {
					refreshGroups.add(diffData.groupName);
					diffGroup.version = 0;
					diffGroup.items.clear();
					update = true;
					continue;
				}

				// Taken before diff items are applied, so a group that was empty in the cache is
				// not count-checked after this merge.
				boolean localHaveData = diffGroup.items.size() == 0 ? false : true;
				//局部增量
				if (diffData.diffItems != null && diffData.diffItems.size() > 0) {
					boolean reDiff = false;

					//添加记录
					List<Item> addItems = diffData.diffItems.get("addItems");
					if (addItems != null && addItems.size() > 0) {
						reDiff = true;
						diffGroup.items.addAll(addItems);
					}

					//更新记录，缓存中没有的记录直接添加
					List<Item> updateItems = diffData.diffItems.get("updateItems");
					if (updateItems != null && updateItems.size() > 0) {
						reDiff = true;
						for (Item updateItem : updateItems) {
							boolean found = false;
							// Matching is by name. Only the first cached item with that name is
							// updated, and an unmatched update is appended like an add.
							for (Item item : diffGroup.items) {
								if (item.name.equals(updateItem.name)) {
									diffGroup.version = diffData.version;
									item.update(updateItem);
									found = true;
									break;
								}
							}
							if (!found) {
								diffGroup.items.add(updateItem);
							}
						}
					}

					//需删除的数据
					List<Item> removeItems = diffData.diffItems.get("deleteItems");
					if (removeItems != null && removeItems.size() > 0) {
						List<Item> deleteJson = new ArrayList<>();
						reDiff = true;
						for (Item item : removeItems) {
							// Every cached item sharing a deleted name is collected, so duplicates
							// are all removed. removeAll then drops those same instances.
							for (Item diffItem : diffGroup.items) {
								if (diffItem.name.equals(item.name)) {
									deleteJson.add(diffItem);
								}
							}
						}

						//删除已有缓存数据中缺失的项
						if (deleteJson.size() > 0) {
							diffGroup.items.removeAll(deleteJson);
						}
					}

					if (reDiff) {
						// diffGroup.refresh is false here because refresh groups left the loop
						// body earlier, so the diff's version is taken.
						if (!diffGroup.refresh) {
							diffGroup.version = diffData.version;
						} else {
							diffGroup.items.clear();
						}
						update = true;
					} else {
						diffGroup.version = diffData.version;
					}


					//服务器下发的记录数为0时清空整个组
					if (oldItemNum == 0) {
						diffGroup.items.clear();
						update = true;
					} else {
						if (localHaveData && checkException(diffGroup, diffData.groupName, oldItemNum, exceptionGroups, attempt)) {
							//校验，产生了增量的相关组，和头带回的itemNum相比较
							update = true;
						}
					}

					groups.put(it.getKey(), diffGroup);
				} else if (localHaveData) {
					//没有增量数据时，只校验本地记录数
					if (checkException(diffGroup, diffData.groupName, oldItemNum, exceptionGroups, attempt)) {
						update = true;
						groups.put(diffData.groupName, diffGroup);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return update;
	}

	/**
	 * 校验分组数量
	 *
	 *  serverItemNum 为负数时无需校验
	 *  校验不通过时记录错误组信息，并清空该组缓存以便重新拉取
	 * @param group
	 * @param groupName 组名
	 * @param serverItemNum 服务器的itemNum
	 */
	private static boolean checkException(Group group, String groupName, int serverItemNum, List<ExceptionGroup> exceptionGroups, int attempt) throws Exception {
		//客户端和服务器带回的itemNum匹配
		boolean isException = false;
		// Fires only for a non-refresh group with mismatched counts, and only when attempt is
		// below 1. Later attempts return false and keep the items unchanged.
		if (!group.refresh && isException(group.items.size(), serverItemNum)) {
			//仅拉取一次
			if (attempt < 1) {
				//构造错误组信息
				//组名
				//版本号
				//客户端itemNum
				//服务器端itemNum
				//客户端的item 值
				ExceptionGroup eg = new ExceptionGroup();
				eg.groupName = groupName;
				eg.version = group.version;
				eg.clientItemNum = group.items.size();
				eg.serverItemNum = serverItemNum;

				// Names are joined with a trailing comma, e.g. "a,b,". The list is attached only
				// when it fits in 16384 characters; otherwise itemValues stays unset.
				StringBuilder sb = new StringBuilder();
				for (Item item : group.items) {
					sb.append(item.name);
					sb.append(",");
				}
				String s = sb.toString();
				//item 名称列表长度上限 16K 字符
				if (s.length() <= 16 * 1024) {
					eg.itemValues = sb.toString();
				}
				exceptionGroups.add(eg);
				//清空缓存，重新拉取全量数据
				group.items.clear();
				group.version = 0;
				isException = true;
			}
		}
		return isException;
	}


	private static boolean isExceptionGroup(ICreateSignature cs, Group group, String serverSignature, int serverItemNum) throws Exception {
		if (cs == null) {
			return false;
		}

		boolean isException;
		Map<String, String> map = new HashMap<>(group.items.size());
		for (Item item : group.items) {
			map.put(item.name.toLowerCase(), item.value);
		}

		//没有下发签名时，依据服务器下发的itemNum校验
		if (serverSignature == null) {
			isException = isException(group.items.size(), serverItemNum);
		} else {
			String s = cs.createSignature(map);
			isException = !serverSignature.equals(s);
		}
		return isException;
	}

	/**
	 * A negative server count disables the check, and two zeros agree. Any other difference counts
	 * as an exception, e.g. (3, -1) gives false and (3, 4) gives true.
	 */
	private static boolean isException(int oldItemNum, int serverItemNum) throws Exception {
		//未下发参数，无需校验
		if (serverItemNum < 0) {
			return false;
		}
		//数量为空，组无需校验
		if (oldItemNum == 0 && serverItemNum == 0) {
			return false;
		}

		//判定是否一致
		if (oldItemNum != serverItemNum) {
			return true;
		}
		return false;
	}
}
