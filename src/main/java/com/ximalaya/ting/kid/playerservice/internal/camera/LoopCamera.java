/*
 * Builds a loop cursor over indexes 0 to size-1 of a media loader, starting at a given media or,
 * when there is none, at one end of the list.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.internal.camera.playorder.Cursor2;
import com.ximalaya.ting.kid.playerservice.internal.camera.playorder.CursorFactory;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaLoader;

class LoopCamera extends ReloadableMediaListCamera {

    private final boolean loop;
    private final boolean cyclic;
    private final boolean reverse;

    public LoopCamera(MediaLoader source, boolean loop, boolean reverse, boolean cyclic) {
        super(source);
        this.loop = loop;
        this.cyclic = cyclic;
        this.reverse = reverse;
    }

    @Override
    protected Cursor2 createCamera(MediaLoader source, Media media) throws Throwable {
        long current;
        // Without a media, the start is the last index when reversed (size 10 gives 9) and 0
        // otherwise; with a media, the start is the loader's id for it.
        if (media == null) {
            if (reverse) {
                current = source.getSize() - 1;
            } else {
                current = 0;
            }
        } else {
            current = source.getId(media);
        }
        // The cyclic flag becomes stop-at-end, and loop and reverse are passed through as given.
        return CursorFactory.loopBuilder()
                .setMin(0)
                .setMax(source.getSize() - 1)
                .setStopAtEnd(cyclic)
                .setCurrent(current)
                .setLoop(loop)
                .setReverse(reverse)
                .build();
    }
}
