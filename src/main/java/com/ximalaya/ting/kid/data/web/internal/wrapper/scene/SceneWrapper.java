/*
 * Maps one scene type and its sub-scene categories to a Scene, choosing the display color and
 * animation asset from the type id. Categories go through SubSceneWrapper.convert via
 * BaseWrapper's bulkConvert helper.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.scene;

import android.graphics.Color;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.scene.Scene;

import java.util.List;

public class SceneWrapper implements Convertible<Scene> {

    public long typeId;
    public String typeName;
    public List<SubSceneWrapper> categories;

    @Override
    public Scene convert() {
        // type 2 is the sleeping scene with its own color and animation
        return Scene.obtainBuilder()
                .withTypeId(typeId)
                .withTypeName(typeName)
                .withCategories(BaseWrapper.bulkConvert(categories))
                .withColor(Color.parseColor(typeId == 2 ? "#3869B3" : "#348A65"))
                .withAnimationPath(typeId == 2 ? "scene/sleeping.json" : "scene/default.json")
                .build();
    }
}
