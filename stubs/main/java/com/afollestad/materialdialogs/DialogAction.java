// Stand-in for material-dialogs 0.8.x (com.afollestad.materialdialogs).
package com.afollestad.materialdialogs;

/** The button a SingleButtonCallback was called for. */
public enum DialogAction {
    /**
     * There is no NEUTRAL here, unlike the library.
     */
    POSITIVE, NEGATIVE
}
