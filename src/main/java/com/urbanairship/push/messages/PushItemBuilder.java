/*
 * Builds PushItem messages around a single mutable result. setKey and setValue fill it, and it can
 * also be merged from another item or from encoded bytes. build or buildPartial then hand it out
 * and clear it, after which the builder cannot be reused. The setters reject null, so a field
 * whose flag is set always holds a real string.
 */
package com.urbanairship.push.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

public final class PushItemBuilder extends GeneratedMessageLite.Builder<PushItem, PushItemBuilder> {
    private PushItem result;

    private PushItemBuilder() {
        super();
    }

    static PushItemBuilder create() {
        PushItemBuilder builder = new PushItemBuilder();
        builder.result = new PushItem();
        return builder;
    }

    /**
     * Copies only fields whose flags are set, so unset fields stay unset in the copy.
     */
    private PushItemBuilder copyBuilder() {
        PushItemBuilder copy = PushItemBuilder.create();
        if(this.result == PushItem.getDefaultInstance()) {
            return copy;
        }

        PushItem source = this.result;
        if(source.isKeySet()) {
            copy.setKey(source.getKey());
        }

        if(source.isValueSet()) {
            copy.setValue(source.getValue());
        }

        return copy;
    }

    @Override
    public final PushItem getDefaultInstanceForType() {
        return PushItem.getDefaultInstance();
    }

    @Override
    public final PushItemBuilder mergeFrom(PushItem other) {
        if(other == PushItem.getDefaultInstance()) {
            return this;
        }

        // Fields set on other overwrite this builder's values and unset ones leave them alone, so
        // merging an item that has only a value keeps the current key.
        if(other.isKeySet()) {
            this.setKey(other.getKey());
        }

        if(other.isValueSet()) {
            this.setValue(other.getValue());
        }

        return this;
    }

    /**
     * Must be called before build or buildPartial, because both clear result.
     */
    public final PushItemBuilder setKey(String key) {
        if(key == null) {
            throw new NullPointerException();
        }

        this.result.keySet = true;
        this.result.key = key;
        return this;
    }

    public final PushItemBuilder setValue(String value) {
        if(value == null) {
            throw new NullPointerException();
        }

        this.result.valueSet = true;
        this.result.value = value;
        return this;
    }

    @Override
    public final boolean isInitialized() {
        return this.result.isInitialized();
    }

    @Override
    public final PushItem build() {
        // A null result falls through to buildPartial, which throws IllegalStateException. An
        // incomplete item throws UninitializedMessageException instead.
        if(this.result == null || this.result.isInitialized()) {
            return this.buildPartial();
        }

        throw new UninitializedMessageException(this.result);
    }

    @Override
    public final PushItem buildPartial() {
        if(this.result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }

        PushItem built = this.result;
        this.result = null;
        return built;
    }

    @Override
    public final PushItemBuilder clone() {
        return this.copyBuilder();
    }

    @Override
    public final PushItemBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
                // Tag 0 marks the end of input; break leaves only the switch, so control reaches
                // the return below.
                case 0: {
                    break;
                }
                // Tags 10 and 18 are fields 1 and 2 as length-delimited strings; if a tag repeats,
                // the later string overwrites the earlier one.
                case 10: {
                    this.setKey(input.readString());
                    continue;
                }
                case 18: {
                    this.setValue(input.readString());
                    continue;
                }
                // Unknown fields are skipped and dropped. When skipField returns false, reading
                // ends with what has been read so far.
                default: {
                    if(input.skipField(tag)) {
                        continue;
                    }

                    break;
                }
            }

            return this;
        }
    }
}
