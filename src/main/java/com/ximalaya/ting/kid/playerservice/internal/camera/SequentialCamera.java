/*
 * Builds the cursor used for play mode 2, bounded to 0 through size-1 of the loader and starting
 * at the given media's id, or at 0 when there is none.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.internal.camera.playorder.Cursor2;
import com.ximalaya.ting.kid.playerservice.internal.camera.playorder.CursorFactory;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaLoader;

class SequentialCamera extends ReloadableMediaListCamera {

    public SequentialCamera(MediaLoader source) {
        super(source);
    }

    @Override
    protected Cursor2 createCamera(MediaLoader source, Media media) throws Throwable {
        long current;
        if (media == null) {
            current = 0;
        } else {
            current = source.getId(media);
        }
        // Unlike LoopCamera, this cursor gets no reverse or loop setting; only the bounds and the
        // start are passed.
        return
                CursorFactory.randomBuilder()
                .setMin(0)
                .setMax(source.getSize() - 1)
                .setCurrent(current)
                .build();
    }
}
