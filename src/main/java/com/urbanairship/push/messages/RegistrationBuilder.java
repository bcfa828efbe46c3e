package com.urbanairship.push.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

/**
 * build requires action and token. buildPartial hands out whatever is set.
 */
public final class RegistrationBuilder extends GeneratedMessageLite.Builder<Registration, RegistrationBuilder> {
    /**
     * Package-visible so Registration.parseFrom can check completeness before calling
     * buildPartial.
     */
    Registration result;

    private RegistrationBuilder() {
        super();
    }

    static RegistrationBuilder create() {
        RegistrationBuilder builder = new RegistrationBuilder();
        builder.result = new Registration();
        return builder;
    }

    /**
     * Replays each set field through the setters, so the presence flags carry over; the token
     * ByteString is shared rather than copied.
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
    public final Registration getDefaultInstanceForType() {
        return Registration.getDefaultInstance();
    }

    @Override
    public final RegistrationBuilder mergeFrom(Registration other) {
        if(other == Registration.getDefaultInstance()) {
            return this;
        }

        // Set fields of other overwrite this builder's values and unset ones are kept, so a merge
        // can add a name without touching an existing token.
        if(other.isActionSet()) {
            this.setAction(other.getAction());
        }

        if(other.isTokenSet()) {
            this.setToken(other.getToken());
        }

        if(other.isNameSet()) {
            this.setName(other.getName());
        }

        return this;
    }

    public final RegistrationBuilder setAction(Action action) {
        if(action == null) {
            throw new NullPointerException();
        }

        this.result.hasAction = true;
        this.result.action = action;
        return this;
    }

    /**
     * Must be called before build. The null check ensures hasToken is never true alongside a null
     * token.
     */
    public final RegistrationBuilder setToken(ByteString token) {
        if(token == null) {
            throw new NullPointerException();
        }

        this.result.hasToken = true;
        this.result.token = token;
        return this;
    }

    @Override
    public final boolean isInitialized() {
        return this.result.isInitialized();
    }

    @Override
    public final Registration build() {
        // A null result falls through to buildPartial, which throws IllegalStateException.
        if(this.result == null || this.result.isInitialized()) {
            return this.buildPartial();
        }

        throw new UninitializedMessageException(this.result);
    }

    @Override
    public final Registration buildPartial() {
        if(this.result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }

        Registration built = this.result;
        this.result = null;
        return built;
    }

    @Override
    public final RegistrationBuilder clone() {
        return this.copyBuilder();
    }

    @Override
    public final RegistrationBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
                // Tag 0 is end of input; break leaves only the switch, and the return below ends
                // the loop.
                case 0: {
                    break;
                }
                // Tag 8 is field 1 as a varint, while 18 and 26 are fields 2 and 3 as
                // length-delimited values.
                case 8: {
                    // unknown enum numbers are skipped
                    Action action = Action.valueOf(input.readEnum());
                    if(action == null) {
                        continue;
                    }

                    this.setAction(action);
                    continue;
                }
                case 18: {
                    // A repeated token field replaces the earlier token rather than being appended
                    // to it.
                    this.setToken(input.readBytes());
                    continue;
                }
                case 26: {
                    this.setName(input.readString());
                    continue;
                }
                default: {
                    // Unknown fields are dropped, and a false from skipField also ends reading.
                    if(input.skipField(tag)) {
                        continue;
                    }

                    break;
                }
            }

            return this;
        }
    }

    /**
     * Private, so a name reaches the result only through decoding, merging or copying.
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
