package com.velsator.mobile.ui;

/**
 * Encapsulates transition types.
 */
public enum TransitionType {
    /**
     * Transitions handed to playTransition through TransitionTask.
     */
    SLIDEH,
    SLIDEV,
    FLIPH,
    FLIPV,
    FADE
}
