/*
 * Stands in for the obfuscated protobuf-lite runtime (ByteString) and hands on to protobuf-java.
 * copyFrom and equals are protobuf's names: callers need them to make and compare a token.
 */
package com.a.a;

import com.google.protobuf.ByteString;

public final class c {
    // ByteString.EMPTY
    public static final c a = new c(ByteString.EMPTY);
    final ByteString bytes;

    c(ByteString bytes) {
        this.bytes = bytes;
    }

    public static c copyFrom(byte[] data) {
        return new c(ByteString.copyFrom(data));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof c && this.bytes.equals(((c)other).bytes);
    }

    @Override
    public int hashCode() {
        return this.bytes.hashCode();
    }
}
