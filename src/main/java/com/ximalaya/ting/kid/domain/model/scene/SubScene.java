/*
 * Immutable category entry inside a Scene's category list, with its id, name and cover path, all
 * fixed at construction.
 */
package com.ximalaya.ting.kid.domain.model.scene;

/**
 * A category inside a listening scene.
 */
public class SubScene {

    private final long categoryId;
    private final String categoryName;
    private final String coverPath;

    public SubScene(long categoryId, String categoryName, String coverPath) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.coverPath = coverPath;
    }
}
