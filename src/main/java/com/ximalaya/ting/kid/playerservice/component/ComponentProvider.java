/*
 * Supplies the PlayerComponents set that PlayerServiceConnector stores and exposes.
 */
package com.ximalaya.ting.kid.playerservice.component;

public interface ComponentProvider {

    PlayerComponents getComponents();

}
