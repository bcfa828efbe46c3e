package com.urbanairship.push.messages;

/**
 * build requires action and token. buildUnchecked hands out whatever is set.
 */
public final class RegistrationBuilder extends com.a.a.j {
    Registration result;

    private RegistrationBuilder() {
        super();
    }

    static RegistrationBuilder create() {
        RegistrationBuilder builder = new RegistrationBuilder();
        builder.result = new Registration(((char)0));
        return builder;
    }

    /**
     * Copies only flagged fields, so a default REGISTER action that was never set stays unset in
     * the copy.
     */
    private RegistrationBuilder copyBuilder() {
        RegistrationBuilder copy = RegistrationBuilder.create();
        if(this.result == Registration.getDefaultInstance()) {
            return copy;
        }

        Registration source = this.result;
        if(source.isActionSet()) {
            copy.setAction(source.getAction());
        }

        if(source.isTokenSet()) {
            copy.setToken(source.getToken());
        }

        if(source.isNameSet()) {
            copy.setName(source.getName());
        }

        return copy;
    }

    @Override
    public final com.a.a.b a() {
        return this.copyBuilder();
    }

    @Override
    public final com.a.a.b a(com.a.a.e input, com.a.a.h extensionRegistry) {
        return this.mergeFrom(input);
    }

    public final RegistrationBuilder setAction(Action action) {
        if(action == null) {
            throw new NullPointerException();
        }

        this.result.hasAction = true;
        this.result.action = action;
        return this;
    }

    @Override
    public final com.a.a.j b() {
        return this.copyBuilder();
    }

    public final RegistrationBuilder setToken(com.a.a.c token) {
        if(token == null) {
            throw new NullPointerException();
        }

        this.result.hasToken = true;
        this.result.token = token;
        return this;
    }

    @Override
    public final com.a.a.o b(com.a.a.e input, com.a.a.h extensionRegistry) {
        return this.mergeFrom(input);
    }

    public final Registration build() {
        // A null result falls through to buildUnchecked, which throws IllegalStateException.
        if(this.result == null || this.result.isInitialized()) {
            return this.buildUnchecked();
        }

        throw new com.a.a.p();
    }

    final Registration buildUnchecked() {
        if(this.result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }

        Registration built = this.result;
        this.result = null;
        return built;
    }

    @Override
    public final Object clone() {
        return this.copyBuilder();
    }

    private RegistrationBuilder mergeFrom(com.a.a.e input) {
        while(true) {
            int tag = input.a();
            // Tag 8 is field 1 as a varint: (1 << 3) | 0 = 8. Tag 18 is the token and tag 26 the
            // name, (3 << 3) | 2 = 26. Tag 0 ends input.
            switch(tag) {
                case 0: {
                    break;
                }
                case 8: {
                    // unknown enum numbers are skipped
                    Action action = Action.valueOf(input.d());
                    // Skipping leaves any earlier action and its flag unchanged.
                    if(action == null) {
                        continue;
                    }

                    this.setAction(action);
                    continue;
                }
                case 18: {
                    this.setToken(input.c());
                    continue;
                }
                case 26: {
                    this.setName(input.b());
                    continue;
                }
                default: {
                    if(input.b(tag)) {
                        continue;
                    }

                    break;
                }
            }

            return this;
        }
    }

    /**
     * Private, so the name is only set while parsing.
     */
    private RegistrationBuilder setName(String name) {
        if(name == null) {
            throw new NullPointerException();
        }

        this.result.hasName = true;
        this.result.name = name;
        return this;
    }
}
