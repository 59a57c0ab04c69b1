/*
 * Response envelope for the scene list; the inherited data holds types, each a SceneWrapper that
 * callers convert to a Scene.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.scene;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

import java.util.List;

public class ScenesWrapper extends BaseWrapper<ScenesWrapper.Data> {
    public static class Data {
        public List<SceneWrapper> types;
    }
}
