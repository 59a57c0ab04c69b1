/*
 * Carries the player's what and extra codes to callers along with a message. The two-argument form
 * builds the message from the codes, so what 1 and extra 2 give "play error what=1 extra=2".
 */
package com.ximalaya.ting.android.opensdk.player.service;

/** A failure of the media player: its what and extra codes and a message. */
public class XmPlayerException extends Exception {
    private final int what;
    private final int extra;

    public XmPlayerException(int what, int extra) {
        this(what, extra, "play error what=" + what + " extra=" + extra);
    }

    public XmPlayerException(int what, int extra, String message) {
        super(message);
        this.what = what;
        this.extra = extra;
    }

    public int getWhat() {
        return what;
    }

    public int getExtra() {
        return extra;
    }
}
