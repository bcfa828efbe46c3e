/*
 * Enumerates registration actions for protobuf lite messages, with each constant holding its wire
 * number; getNumber and valueOf(int) convert between the two as the EnumLite contract requires.
 */
package com.urbanairship.push.messages;

import com.google.protobuf.Internal;

/**
 * Registration's action (field 1). Only REGISTER appears in the code; its wire number is not
 * visible anywhere, so it takes 1, the usual first number of a proto2 enum.
 */
public enum Action implements Internal.EnumLite {
    REGISTER(1);

    /**
     * Set once per constant by the constructor; getNumber returns it unchanged.
     */
    private final int number;

    private Action(int number) {
        this.number = number;
    }

    @Override
    public final int getNumber() {
        return this.number;
    }

    /**
     * Returns null for a number this enum does not know.
     */
    public static Action valueOf(int number) {
        switch(number) {
            case 1: {
                return REGISTER;
            }
        }

        // Any number other than 1, including 0 and negatives, reaches this line, so callers must
        // treat null as an unrecognised action.
        return null;
    }
}
