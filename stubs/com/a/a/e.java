/*
 * Stands in for the obfuscated protobuf-lite runtime (CodedInputStream) and hands on to
 * protobuf-java's. The messages' read methods declare no IOException, so a read error comes out
 * as the unchecked m. A nested message is read as protobuf does: length, then its fields.
 */
package com.a.a;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class e {
    private final CodedInputStream input;

    e(CodedInputStream input) {
        this.input = input;
    }

    // readTag
    public final int a() {
        try {
            return this.input.readTag();
        } catch(IOException ex) {
            throw new m(ex);
        }
    }

    // readString
    public final String b() {
        try {
            return this.input.readString();
        } catch(IOException ex) {
            throw new m(ex);
        }
    }

    // readBytes
    public final c c() {
        try {
            return new c(this.input.readBytes());
        } catch(IOException ex) {
            throw new m(ex);
        }
    }

    // readEnum
    public final int d() {
        try {
            return this.input.readEnum();
        } catch(IOException ex) {
            throw new m(ex);
        }
    }

    // skipField
    public final boolean b(int tag) {
        try {
            return this.input.skipField(tag);
        } catch(IOException ex) {
            throw new m(ex);
        }
    }

    // readMessage(Builder, ExtensionRegistryLite)
    public final void a(o builder, h extensionRegistry) {
        try {
            int oldLimit = this.input.pushLimit(this.input.readRawVarint32());
            builder.b(this, extensionRegistry);
            this.input.checkLastTagWas(0);
            this.input.popLimit(oldLimit);
        } catch(IOException ex) {
            throw new m(ex);
        }
    }
}
