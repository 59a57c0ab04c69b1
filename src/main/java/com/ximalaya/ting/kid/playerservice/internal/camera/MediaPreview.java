/*
 * Holds an ordered list of index-media pairs built through a Builder, plus a shared EMPTY instance
 * that has no entries.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.internal.PlayerComponents;
import com.ximalaya.ting.kid.playerservice.model.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaPreview {

    private final List<Node> nodes;

    private MediaPreview(Builder builder) {
        // The preview keeps the builder's own list rather than a copy, so nodes added to the
        // builder after build also appear here.
        nodes = builder.nodes;
    }

    private MediaPreview() {
        nodes = new ArrayList<>();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final MediaPreview EMPTY = new MediaPreview();

    public long totalSize() {
        // Adds up the engine's getPriority value for each node's media; EMPTY gives 0.
        long ret = 0;
        for (Node node:nodes) {
            ret += PlayerComponents.getEngine().getPriority(node.media);
        }
        return ret;
    }

    private static class Node {
        /**
         * The id the cursor produced for this media.
         */
        public final long index;
        public final Media media;

        public Node(long index, Media media) {
            this.index = index;
            this.media = media;
        }

        @Override
        public String toString() {
            return "Node{" +
                    "index=" + index +
                    ", media=" + media +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MediaPreview{" +
                "nodes=" + nodes +
                '}';
    }

    public static final class Builder {
        private List<Node> nodes = new ArrayList<>();

        private Builder() {
        }

        public Builder add(long index, Media media) {
            nodes.add(new Node(index, media));
            return this;
        }

        public MediaPreview build() {
            return new MediaPreview(this);
        }
    }
}
