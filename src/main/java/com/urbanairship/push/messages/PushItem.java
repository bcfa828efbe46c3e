/*
 * Defines a protobuf-lite message with two string fields, key (field 1) and value (field 2). Each
 * field is paired with a flag recording whether it was set, and PushItemBuilder sets both. The
 * item counts as initialized only when both flags are true.
 */
package com.urbanairship.push.messages;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;

public final class PushItem extends GeneratedMessageLite {
    private static final PushItem DEFAULT_INSTANCE;
    /**
     * True once setKey has run. A key that was set is written even when it is empty, while an
     * unset key is omitted.
     */
    boolean keySet;
    String key;
    // -1 until the serialized size has been computed
    private int memoizedSize;
    boolean valueSet;
    String value;

    static {
        DEFAULT_INSTANCE = new PushItem();
    }

    PushItem() {
        this.key = "";
        this.value = "";
        this.memoizedSize = -1;
    }

    public static PushItem getDefaultInstance() {
        return PushItem.DEFAULT_INSTANCE;
    }

    @Override
    public final PushItem getDefaultInstanceForType() {
        return PushItem.DEFAULT_INSTANCE;
    }

    public static PushItemBuilder newBuilder() {
        return PushItemBuilder.create();
    }

    @Override
    public final PushItemBuilder newBuilderForType() {
        return PushItem.newBuilder();
    }

    @Override
    public final PushItemBuilder toBuilder() {
        return PushItem.newBuilder().mergeFrom(this);
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        this.getSerializedSize();
        if(this.keySet) {
            output.writeString(1, this.key);
        }

        if(this.valueSet) {
            output.writeString(2, this.value);
        }
    }

    @Override
    public final int getSerializedSize() {
        int total = 0;
        int size = this.memoizedSize;
        // Only set fields count. Example: key "a" and value "bc" both set give (1 tag + 1 length +
        // 1) + (1 + 1 + 2) = 7 bytes, cached for later calls.
        if(size == -1) {
            if(this.keySet) {
                total = CodedOutputStream.computeStringSize(1, this.key);
            }

            size = this.valueSet ? CodedOutputStream.computeStringSize(2, this.value) + total : total;
            this.memoizedSize = size;
        }

        return size;
    }

    public final boolean isKeySet() {
        return this.keySet;
    }

    public final String getKey() {
        return this.key;
    }

    public final boolean isValueSet() {
        return this.valueSet;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * Both strings are required; an item missing either one makes any enclosing PushBatch fail its
     * own check.
     */
    public final boolean isInitialized() {
        return this.keySet && this.valueSet;
    }
}
