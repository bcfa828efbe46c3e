package com.velsator.mobile.ui;

/**
 * Encapsulates common navigation actions.
 */
public enum NavigationAction {
    /**
     * Navigation commands: move forward or back, or reload.
     */
    FORWARD,
    BACK,
    RELOAD
}
