/*
 * Carries one scene category (id, name, cover path) and converts it into a SubScene. SceneWrapper
 * converts lists of these when it builds a Scene.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.scene;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.scene.SubScene;

public class SubSceneWrapper implements Convertible<SubScene> {

    public long categoryId;
    public String categoryName;
    public String coverPath;
    @Override
    public SubScene convert() {
        return new SubScene(categoryId, categoryName, coverPath);
    }
}
