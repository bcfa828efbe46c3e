/*
 * Defines a protobuf-lite registration message with an Action enum (field 1), a byte-string token
 * (field 2) and a string name (field 3), each with a flag saying whether it was set.
 * RegistrationBuilder fills the fields. parseFrom decodes bytes through it and then insists that
 * action and token are present. Serialization writes only the set fields and uses a size memoized
 * on first use.
 */
package com.urbanairship.push.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

public final class Registration extends GeneratedMessageLite {
    private static final Registration DEFAULT_INSTANCE;
    boolean hasAction;
    Action action;
    boolean hasToken;
    ByteString token;
    boolean hasName;
    String name;
    // -1 until the serialized size has been computed
    private int memoizedSize;

    static {
        DEFAULT_INSTANCE = new Registration();
        DEFAULT_INSTANCE.action = Action.REGISTER;
    }

    Registration() {
        this.token = ByteString.EMPTY;
        this.name = "";
        this.memoizedSize = -1;
        // action defaults to REGISTER even when unset, so getAction does not return null;
        // isActionSet tells whether it was supplied.
        this.action = Action.REGISTER;
    }

    /**
     * Throws InvalidProtocolBufferException when the decoded message lacks action or token; the
     * name may be absent.
     */
    public static Registration parseFrom(byte[] data) throws InvalidProtocolBufferException {
        RegistrationBuilder builder = RegistrationBuilder.create().mergeFrom(data);
        if(!builder.result.isInitialized()) {
            throw new UninitializedMessageException(builder.result).asInvalidProtocolBufferException();
        }

        return builder.buildPartial();
    }

    public static Registration getDefaultInstance() {
        return Registration.DEFAULT_INSTANCE;
    }

    @Override
    public final Registration getDefaultInstanceForType() {
        return Registration.DEFAULT_INSTANCE;
    }

    public static RegistrationBuilder newBuilder() {
        return RegistrationBuilder.create();
    }

    @Override
    public final RegistrationBuilder newBuilderForType() {
        return Registration.newBuilder();
    }

    @Override
    public final RegistrationBuilder toBuilder() {
        return Registration.newBuilder().mergeFrom(this);
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        this.getSerializedSize();
        if(this.hasAction) {
            // The enum is written by its number, which RegistrationBuilder maps back through
            // Action.valueOf when reading.
            output.writeEnum(1, this.action.getNumber());
        }

        if(this.hasToken) {
            output.writeBytes(2, this.token);
        }

        if(this.hasName) {
            output.writeString(3, this.name);
        }
    }

    @Override
    public final int getSerializedSize() {
        int total = 0;
        int size = this.memoizedSize;
        // Example: an action numbered below 128 plus a 32-byte token and no name give 2 + (1 + 1 +
        // 32) = 36 bytes.
        if(size == -1) {
            if(this.hasAction) {
                total = CodedOutputStream.computeEnumSize(1, this.action.getNumber());
            }

            if(this.hasToken) {
                total += CodedOutputStream.computeBytesSize(2, this.token);
            }

            size = this.hasName ? total + CodedOutputStream.computeStringSize(3, this.name) : total;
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

    public final ByteString getToken() {
        return this.token;
    }

    public final boolean isNameSet() {
        return this.hasName;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The name is optional; action and token are both required.
     */
    public final boolean isInitialized() {
        return this.hasAction && this.hasToken;
    }
}
