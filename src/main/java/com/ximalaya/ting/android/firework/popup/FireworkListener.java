/*
 * Empty interface that declares no methods.
 */
package com.ximalaya.ting.android.firework.popup;

public interface FireworkListener {

}
