package com.urbanairship.push.messages;

import java.io.IOException;

/**
 * Action is field 1, token field 2 and name field 3. Only action and token are required.
 */
public final class Registration extends com.a.a.i {
    private static final Registration DEFAULT_INSTANCE;
    boolean hasAction;
    Action action;
    boolean hasToken;
    com.a.a.c token;
    boolean hasName;
    String name;
    // -1 until the serialized size has been computed
    private int memoizedSize;

    static {
        DEFAULT_INSTANCE = new Registration();
        DEFAULT_INSTANCE.action = Action.REGISTER;
    }

    /**
     * Action defaults to REGISTER even when unset, so use isActionSet rather than comparing the
     * action.
     */
    private Registration() {
        this.token = com.a.a.c.a;
        this.name = "";
        this.memoizedSize = -1;
        this.action = Action.REGISTER;
    }

    Registration(char marker) {
        this();
    }

    /**
     * Throws when action or token is missing. Name may be absent.
     */
    public static Registration parseFrom(byte[] data) throws com.a.a.m {
        RegistrationBuilder builder = ((RegistrationBuilder)RegistrationBuilder.create().a(data));
        if(!builder.result.isInitialized()) {
            throw new com.a.a.p().a();
        }

        return builder.buildUnchecked();
    }

    public static Registration getDefaultInstance() {
        return Registration.DEFAULT_INSTANCE;
    }

    public static RegistrationBuilder newBuilder() {
        return RegistrationBuilder.create();
    }

    @Override
    public final void a(com.a.a.f output) throws IOException {
        // Fills memoizedSize first, then writes action, token and name in field order, skipping
        // unset fields.
        this.c();
        if(this.hasAction) {
            output.a(1, this.action.a());
        }

        if(this.hasToken) {
            output.a(2, this.token);
        }

        if(this.hasName) {
            output.a(3, this.name);
        }
    }

    @Override
    public final int c() {
        int total = 0;
        int size = this.memoizedSize;
        // With action and token set and name unset, the size is the action term plus the token
        // term. It is cached after the first call and never reset.
        if(size == -1) {
            if(this.hasAction) {
                total = com.a.a.f.b(1, this.action.a()) + 0;
            }

            if(this.hasToken) {
                total += com.a.a.f.b(2, this.token);
            }

            size = this.hasName ? total + com.a.a.f.b(3, this.name) : total;
            this.memoizedSize = size;
        }

        return size;
    }

    public final boolean isActionSet() {
        return this.hasAction;
    }

    public final Action getAction() {
        return this.action;
    }

    public final boolean isTokenSet() {
        return this.hasToken;
    }

    public final com.a.a.c getToken() {
        return this.token;
    }

    public final boolean isNameSet() {
        return this.hasName;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isInitialized() {
        return this.hasAction && this.hasToken;
    }
}
