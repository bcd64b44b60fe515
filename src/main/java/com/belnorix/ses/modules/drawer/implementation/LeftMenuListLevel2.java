/*
 * Declares an empty class with no fields or methods.
 */
package com.belnorix.ses.modules.drawer.implementation;

public class LeftMenuListLevel2 {
}
