/*
 * Carries the key of a tapped menu entry to the click listener.
 */
package com.belnorix.ses.modules.drawer.data;

public class MenuItem {
    public String key;
}
