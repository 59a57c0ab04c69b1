/*
 * Empty marker interface; FireworkDialogHost extends it.
 */
package com.ximalaya.ting.android.firework.popup;

public interface FireworkComponent {

}
