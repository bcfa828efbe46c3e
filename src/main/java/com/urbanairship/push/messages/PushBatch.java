/*
 * Holds a protobuf-lite message made of two repeated lists of PushItem, written as field 1
 * (entries) and field 2 (tags). PushBatchBuilder fills a batch, either from bytes through
 * parseFrom or by merging, and freezes it when handing it out. writeTo and getSerializedSize share
 * the memoized size. isInitialized requires every contained item to be complete before a parsed
 * batch is accepted.
 */
package com.urbanairship.push.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class PushBatch extends GeneratedMessageLite {
    /**
     * Shared empty batch; builders compare against it by identity, so merging it does nothing.
     */
    private static final PushBatch DEFAULT_INSTANCE = new PushBatch();
    List entries;
    List tags;
    // -1 until the serialized size has been computed
    private int memoizedSize;

    PushBatch() {
        this.entries = Collections.emptyList();
        this.tags = Collections.emptyList();
        this.memoizedSize = -1;
    }

    /**
     * Decodes through a fresh builder, then rejects the batch if any item lacks its key or value,
     * reporting it as InvalidProtocolBufferException; buildPartial follows because the check has
     * already been done.
     */
    public static PushBatch parseFrom(ByteString data) throws InvalidProtocolBufferException {
        PushBatchBuilder builder = PushBatchBuilder.create().mergeFrom(data);
        if(!builder.result.isInitialized()) {
            throw new UninitializedMessageException(builder.result).asInvalidProtocolBufferException();
        }
        
        return builder.buildPartial();
    }
    
    public static PushBatch getDefaultInstance() {
        return PushBatch.DEFAULT_INSTANCE;
    }

    @Override
    public final PushBatch getDefaultInstanceForType() {
        return PushBatch.DEFAULT_INSTANCE;
    }

    @Override
    public final PushBatchBuilder newBuilderForType() {
        return PushBatchBuilder.create();
    }

    @Override
    public final PushBatchBuilder toBuilder() {
        return PushBatchBuilder.create().mergeFrom(this);
    }
    
    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        // Computing the size first also caches each item's size, so writeMessage can reuse the
        // cached lengths when it writes each length prefix.
        this.getSerializedSize();
        Iterator iterator = this.entries.iterator();
        while(iterator.hasNext()) {
            output.writeMessage(1, (PushItem)iterator.next());
        }
        
        iterator = this.tags.iterator();
        while(iterator.hasNext()) {
            output.writeMessage(2, (PushItem)iterator.next());
        }
        
    }
    
    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSize;
        // The sum is computed once and then reused, which relies on the lists not changing after
        // the batch is built. Example: two entries of 5 bytes each and no tags give 2 × (1 tag
        // byte + 1 length byte + 5) = 14.
        if(size == -1) {
            size = 0;
            Iterator iterator = this.entries.iterator();
            while(iterator.hasNext()) {
                size = CodedOutputStream.computeMessageSize(1, (PushItem)iterator.next()) + size;
            }
            
            iterator = this.tags.iterator();
            while(iterator.hasNext()) {
                size += CodedOutputStream.computeMessageSize(2, (PushItem)iterator.next());
            }
            
            this.memoizedSize = size;
        }
        
        return size;
    }
    
    public final List getEntries() {
        return this.entries;
    }
    
    public final List getTags() {
        return this.tags;
    }
    
    /**
     * An empty batch counts as initialized. Otherwise the first item without both key and value
     * makes it false, with entries checked before tags.
     */
    public final boolean isInitialized() {
        Iterator iterator = this.entries.iterator();
        while(iterator.hasNext()) {
            if(!((PushItem)iterator.next()).isInitialized()) {
                return false;
            }
        }

        iterator = this.tags.iterator();
        while(iterator.hasNext()) {
            if(!((PushItem)iterator.next()).isInitialized()) {
                return false;
            }
        }

        return true;
    }
}
