/*
 * Stand-in for the UpdateChecker library (com.rampo.updatechecker), which no registry serves. The
 * real one asks the app store for a newer version of the app; the store can't be had here, so this
 * one finds no update and shows nothing.
 */
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {

    public UpdateChecker(Activity activity) {
    }

    /**
     * Checks the store for a newer version: none is ever found.
     */
    public void start() {
    }
}
