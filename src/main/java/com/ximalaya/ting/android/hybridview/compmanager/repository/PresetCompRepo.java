/*
 * Serves a read-only set of components parsed from the bundled asset comps/presetconfig. Each call
 * to getAllComps lists the asset directory and rereads and reparses the file, and getComp scans
 * that fresh list. The Context is the only state kept. Every write or delete method returns false
 * and changes nothing.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.compmanager.CompRepo;
import com.ximalaya.ting.android.hybridview.compmanager.utils.CompUtils;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.utils.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提供预制置信息
 * <p>
 * 如果存在预置配置，会从预置配置中查找所需要的信息
 */
public class PresetCompRepo implements CompRepo {
    private Context context;
    private static String TAG = "comp_preset_repo";
    private static String PRESET_FILE_NAME = "presetconfig";
    /**
     * The asset directory and file name are joined in getAllComps to open comps/presetconfig.
     */
    private static String PRESET_CONFIG_DIR = "comps";

    public PresetCompRepo(Context context) {
        this.context = context;
    }

    @Override
    public Component getComp(String compID) {
        if (TextUtils.isEmpty(compID)) {
            return null;
        }

        // The asset is parsed again on every lookup, and the first component whose id matches
        // wins.
        List<Component> components = this.getAllComps();
        Component target = null;
        for (Component c : components) {
            if (c.getID().equals(compID)) {
                target = c;
                break;
            }
        }

        return target;
    }

    @Override
    public Component getCompSafe(String compID) {
        return getComp(compID);
    }

    @Override
    public List<Component> getAllComps() {
        List<Component> components = null;
        List<Component> result = null;

        InputStream open = null;
        try {
            String dir = PRESET_CONFIG_DIR;
            String[] fileNames = context.getAssets().list(dir);

            // Checking the directory listing first returns an empty list when the asset is absent,
            // instead of letting open throw.
            boolean finded = fileNames != null && fileNames.length > 0 && Arrays.asList(fileNames).contains(PRESET_FILE_NAME);
            if (!finded) {
                return new ArrayList<Component>();
            }

            open = this.context.getAssets().open(PRESET_CONFIG_DIR + File.separator + PRESET_FILE_NAME);

            String configJson = StreamUtils.copyStreamToString(open);
            components = CompUtils.parseToComponentList(configJson);

            result = new ArrayList<Component>();
            // Only the first component with id "index" goes to the front, and the second loop
            // skips every "index" entry. For example, ids [a, index, b, index] become [index, a,
            // b].
            Component headComp = null;
            int size = components != null ? components.size() : 0;
            if (size >= 1) {
                for (int i = 0; i < size; i++) {
                    if ("index".equals(components.get(i).getID())) {
                        headComp = components.get(i);
                        break;
                    }
                }

                if (headComp != null) {
                    result.add(headComp);
                }
            }

            for (int i = 0; i < size; i++) {
                if (!"index".equals(components.get(i).getID())) {
                    result.add(components.get(i));
                }
            }

        } catch (Exception e1) {
            // A failure is logged at debug level and swallowed. Whatever was already added to
            // result is returned, or an empty list if building never started.
            Log.d(TAG, "preset config query failed!", e1);
        } finally {
            StreamUtils.closeQuietly(open);
        }

        // Never returns null.
        return result == null ? new ArrayList<Component>() : result;
    }

    @Override
    public List<Component> getAllCompsSafe() {
        return this.getAllComps();
    }

    @Override
    public boolean setComps(List<Component> components) {
        return false;
    }

    @Override
    public boolean removeAllComps() {
        return false;
    }

    @Override
    public boolean removeComp(String compID) {
        return false;
    }

    @Override
    public boolean saveComp(Component component) {
        return false;
    }

    @Override
    public boolean saveCompSafe(Component component) {
        return false;
    }
}
