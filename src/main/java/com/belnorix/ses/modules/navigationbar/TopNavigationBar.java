/*
 * Declares an empty navigation bar class with no members.
 */
package com.belnorix.ses.modules.navigationbar;

public class TopNavigationBar {

}
