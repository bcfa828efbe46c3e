package com.urbanairship.push.messages;

/**
 * Builds one PushItem. After build or buildPartial, result is null, so a setter call throws
 * NullPointerException.
 */
public final class PushItemBuilder extends com.a.a.j {
    private PushItem result;

    private PushItemBuilder() {
        super();
    }

    static PushItemBuilder create() {
        PushItemBuilder builder = new PushItemBuilder();
        builder.result = new PushItem(((char)0));
        return builder;
    }

    /**
     * Copies only fields whose flag is set, so unset fields stay unset in the copy.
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
    public final com.a.a.b a() {
        return this.copyBuilder();
    }

    @Override
    public final com.a.a.b a(com.a.a.e input, com.a.a.h extensionRegistry) {
        return this.mergeFrom(input);
    }

    public final PushItemBuilder setKey(String key) {
        // Null is rejected before the flag changes, so a set flag never pairs with a null key.
        if(key == null) {
            throw new NullPointerException();
        }

        this.result.keySet = true;
        this.result.key = key;
        return this;
    }

    @Override
    public final com.a.a.j b() {
        return this.copyBuilder();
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
    public final com.a.a.o b(com.a.a.e input, com.a.a.h extensionRegistry) {
        return this.mergeFrom(input);
    }

    public final PushItem build() {
        // A null result falls through to buildPartial, which throws IllegalStateException. An
        // incomplete item throws com.a.a.p instead.
        if(this.result == null || this.result.isInitialized()) {
            return this.buildPartial();
        }

        throw new com.a.a.p();
    }

    /**
     * Does not check completeness. PushBatch parsing depends on this to keep partial items.
     */
    public final PushItem buildPartial() {
        if(this.result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }

        PushItem built = this.result;
        this.result = null;
        return built;
    }

    @Override
    public final Object clone() {
        return this.copyBuilder();
    }

    private PushItemBuilder mergeFrom(com.a.a.e input) {
        // Tag 0 ends input. Tags 10 and 18 set key and value. A repeated tag overwrites the
        // earlier value.
        while(true) {
            int tag = input.a();
            switch(tag) {
                case 0: {
                    break;
                }
                case 10: {
                    this.setKey(input.b());
                    continue;
                }
                case 18: {
                    this.setValue(input.b());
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
}
