/*
 * Assembles PushBatch messages around one mutable result. The result is filled from parsed bytes
 * or from other batches, then given away by build or buildPartial; after that the builder holds
 * null and calls that touch the result fail. The repeated lists start as the immutable empty list,
 * so every add path first swaps an empty list for a new ArrayList. Parsing reads nested PushItem
 * messages partially, and completeness is checked only by build or by PushBatch.parseFrom.
 */
package com.urbanairship.push.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public final class PushBatchBuilder extends GeneratedMessageLite.Builder<PushBatch, PushBatchBuilder> {
    /**
     * Package-visible so PushBatch.parseFrom can check the message before calling buildPartial.
     */
    PushBatch result;

    private PushBatchBuilder() {
        super();
    }

    @Override
    public final PushBatch build() {
        // A null result falls through to buildPartial, so an already-built builder reports
        // IllegalStateException instead of UninitializedMessageException.
        if(this.result == null || this.result.isInitialized()) {
            return this.buildPartial();
        }

        throw new UninitializedMessageException(this.result);
    }

    // Freezes the repeated fields and hands out the message; the builder cannot be used afterwards.
    @Override
    public final PushBatch buildPartial() {
        if(this.result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
        }

        // A list that is still Collections.EMPTY_LIST is already immutable and is left as it is;
        // other lists are wrapped so the built message cannot be changed through getEntries or
        // getTags.
        if(this.result.entries != Collections.EMPTY_LIST) {
            this.result.entries = Collections.unmodifiableList(this.result.entries);
        }

        if(this.result.tags != Collections.EMPTY_LIST) {
            this.result.tags = Collections.unmodifiableList(this.result.tags);
        }

        PushBatch built = this.result;
        // Dropping the reference ends the builder's hold on the message, so later merges cannot
        // alter a batch already handed out.
        this.result = null;
        return built;
    }

    static PushBatchBuilder create() {
        PushBatchBuilder builder = new PushBatchBuilder();
        builder.result = new PushBatch();
        return builder;
    }

    /**
     * Copies item references into fresh lists, so the copy shares PushItem objects with this
     * builder but not its lists; result must still be non-null.
     */
    private PushBatchBuilder copyPartial() {
        PushBatchBuilder copy = PushBatchBuilder.create();
        if(this.result == PushBatch.getDefaultInstance()) {
            return copy;
        }
        
        PushBatch source = this.result;
        if(!source.entries.isEmpty()) {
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
    public final PushBatch getDefaultInstanceForType() {
        return PushBatch.getDefaultInstance();
    }
    
    @Override
    public final PushBatchBuilder mergeFrom(PushBatch other) {
        if(other == PushBatch.getDefaultInstance()) {
            return this;
        }
        
        // Items are appended and never replaced: merging a batch with 2 entries into one holding 3
        // leaves 5.
        if(!other.entries.isEmpty()) {
            if(this.result.entries.isEmpty()) {
                this.result.entries = new ArrayList();
            }
            
            this.result.entries.addAll(other.entries);
        }
        
        if(!other.tags.isEmpty()) {
            if(this.result.tags.isEmpty()) {
                this.result.tags = new ArrayList();
            }
            
            this.result.tags.addAll(other.tags);
        }
        
        return this;
    }
    
    @Override
    public final boolean isInitialized() {
        return this.result.isInitialized();
    }
    
    @Override
    public final PushBatchBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
                // Tag 0 means the input is exhausted.
                case 0: {
                    return this;
                }
                // Tag 10 is field 1 with the length-delimited wire type, and tag 18 is field 2;
                // each such field carries one nested PushItem.
                case 10: {
                    PushItemBuilder itemBuilder = PushItem.newBuilder();
                    input.readMessage(itemBuilder, extensionRegistry);
                    // buildPartial keeps items that lack a key or value; PushBatch.isInitialized
                    // rejects them later.
                    PushItem item = itemBuilder.buildPartial();
                    if(item == null) {
                        throw new NullPointerException();
                    }
                    
                    if(this.result.entries.isEmpty()) {
                        this.result.entries = new ArrayList();
                    }
                    
                    this.result.entries.add(item);
                    continue;
                }
                case 18: {
                    PushItemBuilder itemBuilder = PushItem.newBuilder();
                    input.readMessage(itemBuilder, extensionRegistry);
                    PushItem item = itemBuilder.buildPartial();
                    if(item == null) {
                        throw new NullPointerException();
                    }
                    
                    if(this.result.tags.isEmpty()) {
                        this.result.tags = new ArrayList();
                    }
                    
                    this.result.tags.add(item);
                    continue;
                }
            }
            
            // When input.skipField(tag) returns false, reading stops and the builder is returned with what
            // it has so far.
            if(input.skipField(tag)) {
                continue;
            }
            
            break;
        }
        
        return this;
    }
    
    @Override
    public final PushBatchBuilder clone() {
        return this.copyPartial();
    }
}
