/*
 * Singleton facade over the component repositories: installed (local), server-announced, preset
 * and debug, plus the pool of active components. Every repository is built once in the
 * constructor, and only if a context is available; otherwise the fields stay null and each method
 * falls back to null or false. Server lists arrive through refreshComp, which merges them and
 * hands the new entries to CompSyncExecutor for download. Downloaded files are unpacked and
 * persisted by assemblerComponent. activeComp then moves an installed component into the active
 * pool. HybridView lifecycle events are forwarded to that pool.
 */
package com.ximalaya.ting.android.hybridview.compmanager;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.compmanager.repository.DebugCompRepo;
import com.ximalaya.ting.android.hybridview.compmanager.repository.LocalCompRepo;
import com.ximalaya.ting.android.hybridview.compmanager.repository.PresetCompRepo;
import com.ximalaya.ting.android.hybridview.compmanager.repository.ServerCompRepo;
import com.ximalaya.ting.android.hybridview.compmanager.sync.Assembler;
import com.ximalaya.ting.android.hybridview.compmanager.sync.CompSyncExecutor;
import com.ximalaya.ting.android.hybridview.compmanager.sync.PresetCompSynchronizer;
import com.ximalaya.ting.android.hybridview.compmanager.sync.SyncResult;
import com.ximalaya.ting.android.hybridview.component.CompConfig;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CompManager {

	/**
	 * 组件数据仓库，负责存储已经下载的完整的组件
	 */
	private CompRepo localRepo;

	/**
	 * 外部组件安装目录
	 */
	private String externalInstallDir;
	
	/**
	 * 内部组件安装目录
	 */
	private String internalInstallDir;

	/**
	 * 服务器组件数据仓库，用于存储接口下发的组件，注意这里并不是完整的组件
	 */
	private CompRepo serverRepo;
	
	/**
	 * 预置组件数据仓库
	 */
	private CompRepo presetRepo;
	
	/**
	 * 已激活组件管理器
	 */
	private ActiveCompPool activeManager;

	/**
	 * Holder idiom: the instance is built on the first call, guarded by class initialization.
	 */
	public static CompManager getInstance() {
		return SingleTonHolder.INSTANCE;
	}
	
	private static class SingleTonHolder {
		private static final CompManager INSTANCE = new CompManager();
	}

	/**
	 * Static so initContext can set it before the singleton exists.
	 */
	private static Context context;
	private volatile boolean preseted;
	private CompRepo debugRepo;

	/**
	 * Runs only once; if no context is available here, the repositories stay null for the life of
	 * the instance, even if initContext is called later.
	 */
	private CompManager() {
		if (context == null) {
			context = HybridEnv.getAppContext();
		}
		if (context == null) {
			return;
		}
		// If getExternalFilesDir returns null, the File(File, String) constructor treats the child
		// alone as the path, giving the relative path "comps".
		externalInstallDir = new File(context.getExternalFilesDir(null), "comps").getAbsolutePath();
		internalInstallDir = context.getFileStreamPath("comps").getAbsolutePath();
		localRepo = new LocalCompRepo(context);
		serverRepo = new ServerCompRepo();
		presetRepo = new PresetCompRepo(context);
		activeManager = new ActiveCompPool();
	}

    /**
     * Takes effect on the repositories only when called before the first getInstance.
     */
    public static void initContext(Context context) {
        CompManager.context = context;
    }

	/**
	 * Reports only whether a context was supplied, not whether the repositories were built.
	 */
	public static boolean hasInit() {
		return context != null;
	}

	/**
	 * 获取组件外部安装目录
	 */
	public String getExternalInstallDir() {
		return externalInstallDir;
	}

	public String getInternalInstallDir() {
		return internalInstallDir;
	}

	/**
	 * Resolves to external-cache/debug/comps in debug builds; returns null otherwise.
	 */
	public String getDebugInstallDir() {
	    if (HybridEnv.isDebug() && context != null) {
	        return context.getExternalCacheDir().getAbsolutePath() + File.separator + "debug" + File.separator + "comps";
        }
	    return null;
	}

	/**
	 * 判断该组件是否存活
	 * 
	 * @param compId {@code Component}组件ID
	 * @return 如果存活返回true，否则返回false
	 * @see CompManager#activeComp(String)
	 * @see CompManager#inactiveComp(String)
	 */
	public boolean isActive(String compId) {
		if (activeManager != null) {
			return activeManager.exist(compId);
		}

		return false;
	}

	/**
	 * 查询已激活组件
	 * @param compId 组件ID
	 * @see CompManager#activeComp(String)
	 * @return 如果组件已经激活，返回{@code Component}对象，否则返回null
	 */
	public Component queryActiveComp(String compId) {
		return activeManager != null ? activeManager.get(compId) : null;
	}

	/**
	 * 激活组件
	 * @param compId 组件ID
	 * @see CompManager#inactiveComp(String)
	 */
	public Component activeComp(String compId) {
		// Only components installed in the local repository can be activated; a missing one yields
		// null and leaves the pool unchanged.
		if (!TextUtils.isEmpty(compId) && localRepo != null) {
			return activeComp(localRepo.getCompSafe(compId));
		}
		return null;
	}
	
	protected Component activeComp(Component component) {
		if (component != null && activeManager != null) {
			activeManager.put(component);
			return component;
		}
		return null;
	}

	/**
	 * 去激活组件
	 * 
	 * @param compId 组件ID
	 * @see CompManager#activeComp(String)
	 */
	public Component inactiveComp(String compId) {
		return activeManager != null ? activeManager.remove(compId) : null;
	}

	/**
	 * 判断本地是否有相应的组件数据
	 */
	public boolean existComps(String compId) {
		boolean result = false;
		if (localRepo != null) {
			result = localRepo.getCompSafe(compId) != null;
		}
		return result;
	}

	/**
	 * 查询已安装组件
	 * 
	 * @return 如果已安装返回{@code Component}对象，否则返回null
	 * @see CompManager#queryComps()
	 * @see CompManager#existComps(String)
	 */
	public Component queryComp(String compId) {
		return localRepo != null ? localRepo.getCompSafe(compId) : null;
	}

	/**
	 * 查询全部已安装组件
	 * 
	 * @return 查询到的组件列表，如果没有查询到返回{@code null}
	 * @see CompManager#queryComp(String)
	 * @see CompManager#existComps(String)
	 */
	public List<Component> queryComps() {
		return localRepo != null ? localRepo.getAllCompsSafe() : null;
	}

	/**
	 * 删除一个已安装组件
	 * 
	 * @param compId 组件ID
	 * @return 操作成功返回{@code true}，否则{@code false}
	 */
	public boolean removeComp(String compId) {
		if (TextUtils.isEmpty(compId)) {
			return false;
		}

		boolean result = false;
		// Deactivates before deleting, so queryActiveComp stops returning the component even if
		// the local removal then fails.
		inactiveComp(compId);
		if (localRepo != null) {
			result = localRepo.removeComp(compId);
		}

		return result;
	}
	
	/**
	 * 查询服务器组件
	 */
	public Component queryServerComp(String compId) {
		return serverRepo != null ? serverRepo.getCompSafe(compId) : null;
	}

    /**
     * 查询服务器全部组件列表
     * 
     * @return 服务器返回的非全量组件列表
     */
	public List<Component> queryServerComps() {
		return serverRepo != null ? serverRepo.getAllCompsSafe() : null;
	}

	/**
	 * 预置组件
	 */
	public void presetComp() {
		// The flag is set before the sync starts, so a second call returns at once even while the
		// first sync is still running or if it failed.
		if (preseted) { // 只预置一次
			return;
		}
		if (presetRepo == null || localRepo == null || context == null) {
			return;
		}
		preseted = true;
		// Progress and completion are ignored; results are not reported to callers.
		new PresetCompSynchronizer(context, presetRepo, localRepo, this).sync(new CompSynchronizer.SyncListener() {
			@Override
			public void onSyncProgressChanged(String compId, int progress, long current, long total) {}
			
			@Override
			public void onSyncComplete(String compId, boolean success, SyncResult syncResult) {}
		});
	}

	/**
	 * 预置指定组件
	 */
	public void presetComp(String compid, CompSynchronizer.SyncListener listener) {
		// Not guarded by the preset flag; a sync runs on every call.
		if (presetRepo != null && localRepo != null && context != null) {
			new PresetCompSynchronizer(context, presetRepo, localRepo, this).sync(compid, listener);
		}
	}

	/**
	 * 查询预置组件
	 */
	public Component queryPresetComp(String compId) {
		return presetRepo != null ? presetRepo.getCompSafe(compId) : null;
	}

	/**
	 * 刷新组件数据
	 * @param comps 要刷新的组件列表，传入null代表没有组件需要刷新
	 */
	public synchronized void refreshComp(List<Component> comps) {
		// With an empty list, the first call stores an empty server list; later calls leave the
		// merged list unchanged, and no download starts.
		if (comps == null) {
			return;
		}
		if (serverRepo == null) {
			return;
		}
		List<Component> currentServer = serverRepo.getAllCompsSafe();
		if (currentServer == null) {
			serverRepo.setComps(comps);
		} else {
			// HashSet.addAll keeps an existing equal element, so when a new component equals an
			// old one under Component's equals, the old server entry is kept. The merged order is
			// not preserved.
			HashSet<Component> set = new HashSet<Component>(currentServer);
			set.addAll(comps);
			serverRepo.setComps(new ArrayList<>(set));
		}
		if (comps.size() > 0) {
			// Only the passed components are downloaded, not the whole merged list.
			CompSyncExecutor.getInstance().download(comps);
		}
	}
	
	/**
	 * Does nothing outside debug builds.
	 */
	public void downloadDebugComponent(String compId, String url) {
	    if (HybridEnv.isDebug()) {
		    DebugComponent component = new DebugComponent(compId, url);
		    CompSyncExecutor.getInstance().debug(component);
        }
	}
	
	public Component queryDebugComp(String compId) {
	    if (HybridEnv.isDebug()) {
	        if (debugRepo == null) {
	            debugRepo = new DebugCompRepo();
            }
	        return debugRepo.getCompSafe(compId);
        }
	    return null;
	}

	/**
	 * 更新该组件的使用时间time
	 */
	public void updateUsedTime(Component component) {
		// The cast holds because the constructor always assigns a LocalCompRepo.
		if (component != null && localRepo != null) {
			((LocalCompRepo) localRepo).updateUsedTime(component);
		}
	}

	/**
	 * 将所有已激活组件设置为未激活
	 */
	public void inactiveComps() {
		if (activeManager != null) {
			activeManager.removeAll();
		}
	}

	/**
	 * 重置
	 */
	public void reset() {
		// Only deactivates components; installed and server data are left intact.
		inactiveComps();
	}
	
	/**
	 * The old copy is cleared only after both assembly and the save succeed, so a failed step
	 * leaves it in place. Exceptions from assembly propagate to the caller.
	 */
	public boolean assemblerComponent(File compFile, Component comp) throws Exception {
		if (localRepo == null) {
			return false;
		}
		Assembler assembler = new Assembler(HybridEnv.getAppContext(), this);
		if (assembler.assembleComponent(compFile, comp)) {
			if (localRepo.saveComp(comp)) {
				assembler.clearOldComponent(comp);
				return true;
			}
		}
		return false;
	}

	public boolean saveCompToLocal(Component comp) {
		if (localRepo != null) {
			return localRepo.saveCompSafe(comp);
		}
		return false;
	}
	
	public void onHybridViewCreated(HybridView hybridView) {
		if (activeManager == null) {
			return;
		}
		activeManager.onHybridViewCreated(hybridView);
	}
	
	public void onHybridViewDestroyed(HybridView hybridView) {
		if (activeManager == null) {
			return;
		}
		activeManager.onHybridViewDestroyed(hybridView);
	}
	
	/**
	 * 获取组件的降级url。
	 * 优先返回服务器组件中的降级url；
	 * 若为空，返回预置组件中的降级url；
	 * 否则返回null。
	 */
	public String getDegradeUrl(String compId) {
		String degradeUrl = null;
		// Both the server and preset repositories must exist, even when the server already has a
		// URL.
		if (serverRepo != null && presetRepo != null && !TextUtils.isEmpty(compId)) {
			Component serverComp;
			serverComp = serverRepo.getCompSafe(compId);
			degradeUrl = serverComp == null ? null : serverComp.getDegradeUrl();
			// An empty server URL counts as missing and falls back to the preset one.
			if (TextUtils.isEmpty(degradeUrl)) {
				Component presetComp = presetRepo.getCompSafe(compId);
				degradeUrl = presetComp == null ? null : presetComp.getDegradeUrl();
			}
		}
		return degradeUrl;
	}
	
	/**
	 * Maps each installed component's match rule to its install path; a later component with the
	 * same rule overwrites an earlier one.
	 */
	public Map<String, String> getMatchCompResource() {
		Map<String, String> compResource = new HashMap<>();
		List<Component> components = queryComps();
		if (components != null && components.size() > 0) {
			for (Component comp : components) {
				CompConfig config = comp.getConfig(false);
				// Components without a config or resource are skipped, so the result is an empty
				// map when none qualify.
				if (config != null && config.getCompResource() != null) {
					compResource.put(config.getCompResource().getMatchRule(), config.getCompResource().getInstallCompPath());
				}
			}
		}
		return compResource;
	}
	
}
