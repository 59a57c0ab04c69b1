/*
 * Listening scene model that is filled only through its Builder, since its fields are private and
 * no other path sets them. Callers start with obtainBuilder, chain the with methods in any order
 * and finish with build.
 */
package com.ximalaya.ting.kid.domain.model.scene;

import java.util.List;

/**
 * A listening scene (for example sleeping) with its categories, colour and animation.
 */
public class Scene {

    private long typeId;
    private String typeName;
    private List<SubScene> categories;
    private int color;
    private String animationPath;

    public static Builder obtainBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The builder writes straight into this one Scene, and build hands back that same object.
         * Any with call made after build still changes the returned scene, and fields never set
         * stay 0 or null.
         */
        private final Scene built = new Scene();

        public Builder withTypeId(long typeId) {
            built.typeId = typeId;
            return this;
        }

        public Builder withTypeName(String typeName) {
            built.typeName = typeName;
            return this;
        }

        public Builder withCategories(List<SubScene> categories) {
            built.categories = categories;
            return this;
        }

        public Builder withColor(int color) {
            built.color = color;
            return this;
        }

        public Builder withAnimationPath(String animationPath) {
            built.animationPath = animationPath;
            return this;
        }

        public Scene build() {
            return built;
        }
    }
}
