package com.urbanairship.push.messages;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Accumulates one PushBatch. Building sets result to null, so a second build throws
 * IllegalStateException.
 */
public final class PushBatchBuilder extends com.a.a.j {
    PushBatch result;

    private PushBatchBuilder() {
        super();
    }

    // Freezes the repeated fields and hands out the message; the builder cannot be used afterwards.
    final PushBatch buildUnchecked() {
        if(this.result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }

        // A list still equal to the shared empty list needs no wrapping. Any list the builder grew
        // is wrapped read-only.
        if(this.result.entries != Collections.EMPTY_LIST) {
            this.result.entries = Collections.unmodifiableList(this.result.entries);
        }

        if(this.result.tags != Collections.EMPTY_LIST) {
            this.result.tags = Collections.unmodifiableList(this.result.tags);
        }

        PushBatch built = this.result;
        this.result = null;
        return built;
    }

    static PushBatchBuilder create() {
        PushBatchBuilder builder = new PushBatchBuilder();
        builder.result = new PushBatch(((char)0));
        return builder;
    }

    /**
     * Copies entries and tags into fresh lists, so adding through the copy leaves this builder's
     * lists unchanged. The items themselves are the same objects.
     */
    private PushBatchBuilder copyPartial() {
        PushBatchBuilder copy = PushBatchBuilder.create();
        if(this.result == PushBatch.getDefaultInstance()) {
            return copy;
        }
        
        PushBatch source = this.result;
        if(!source.entries.isEmpty()) {
            // The empty list from create is immutable and must be replaced before addAll.
            if(copy.result.entries.isEmpty()) {
                copy.result.entries = new ArrayList();
            }
            
            copy.result.entries.addAll(source.entries);
        }
        
        if(!source.tags.isEmpty()) {
            if(copy.result.tags.isEmpty()) {
                copy.result.tags = new ArrayList();
            }
            
            copy.result.tags.addAll(source.tags);
        }
        
        return copy;
    }
    
    @Override
    public final com.a.a.b a() {
        return this.copyPartial();
    }
    
    @Override
    public final com.a.a.b a(com.a.a.e input, com.a.a.h extensionRegistry) {
        return this.mergeFrom(input, extensionRegistry);
    }
    
    @Override
    public final com.a.a.j b() {
        return this.copyPartial();
    }
    
    @Override
    public final com.a.a.o b(com.a.a.e input, com.a.a.h extensionRegistry) {
        return this.mergeFrom(input, extensionRegistry);
    }
    
    private PushBatchBuilder mergeFrom(com.a.a.e input, com.a.a.h extensionRegistry) {
        // Tag 0 ends input. Tags 10 and 18 are fields 1 and 2 as length-delimited values: (1 << 3)
        // | 2 = 10 and (2 << 3) | 2 = 18.
        while(true) {
            int tag = input.a();
            switch(tag) {
                case 0: {
                    return this;
                }
                case 10: {
                    PushItemBuilder itemBuilder = PushItem.newBuilder();
                    input.a(itemBuilder, extensionRegistry);
                    // Partial items are kept here. parseFrom rejects them afterwards through
                    // isInitialized.
                    PushItem item = itemBuilder.buildPartial();
                    if(item == null) {
                        throw null;
                    }
                    
                    // The first item replaces the immutable empty list with a growable one.
                    if(this.result.entries.isEmpty()) {
                        this.result.entries = new ArrayList();
                    }
                    
                    this.result.entries.add(item);
                    continue;
                }
                case 18: {
                    PushItemBuilder itemBuilder = PushItem.newBuilder();
                    input.a(itemBuilder, extensionRegistry);
                    PushItem item = itemBuilder.buildPartial();
                    if(item == null) {
                        throw null;
                    }
                    
                    if(this.result.tags.isEmpty()) {
                        this.result.tags = new ArrayList();
                    }
                    
                    this.result.tags.add(item);
                    continue;
                }
            }
            
            // When input.b(tag) returns false, reading stops and the builder is returned with what
            // it has so far.
            if(input.b(tag)) {
                continue;
            }
            
            break;
        }
        
        return this;
    }
    
    @Override
    public final Object clone() {
        return this.copyPartial();
    }
}
