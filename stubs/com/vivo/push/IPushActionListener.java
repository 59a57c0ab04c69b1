// Stand-in for the vivo push SDK (not served): result of a turn-on/turn-off call.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
