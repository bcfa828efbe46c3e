/*
 * Stands in for the obfuscated protobuf-lite runtime (AbstractMessageLite.Builder) and hands the
 * reading on to protobuf-java's CodedInputStream.
 */
package com.a.a;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

public abstract class b implements o {
    // clone()
    public abstract b a();

    // mergeFrom(CodedInputStream, ExtensionRegistryLite)
    public abstract b a(e input, h extensionRegistry);

    // mergeFrom(byte[])
    public b a(byte[] data) {
        return this.merge(CodedInputStream.newInstance(data));
    }

    // mergeFrom(ByteString)
    public b a(c data) {
        return this.merge(data.bytes.newCodedInput());
    }

    private b merge(CodedInputStream input) {
        // no extensions are registered
        this.a(new e(input), null);
        try {
            input.checkLastTagWas(0);
        } catch(InvalidProtocolBufferException ex) {
            throw new m(ex);
        }
        return this;
    }
}
