/*
 * Stands in for the obfuscated protobuf-lite runtime (CodedOutputStream) and hands on to
 * protobuf-java's. A nested message is written as protobuf does: tag, length, then its fields.
 */
package com.a.a;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;

public final class f {
    private final CodedOutputStream output;

    f(CodedOutputStream output) {
        this.output = output;
    }

    // writeEnum
    public final void a(int field, int value) throws IOException {
        this.output.writeEnum(field, value);
    }

    // writeString
    public final void a(int field, String value) throws IOException {
        this.output.writeString(field, value);
    }

    // writeBytes
    public final void a(int field, c value) throws IOException {
        this.output.writeBytes(field, value.bytes);
    }

    // writeMessage
    public final void a(int field, i value) throws IOException {
        this.output.writeTag(field, WireFormat.WIRETYPE_LENGTH_DELIMITED);
        this.output.writeRawVarint32(value.c());
        value.a(this);
    }

    // computeEnumSize
    public static int b(int field, int value) {
        return CodedOutputStream.computeEnumSize(field, value);
    }

    // computeStringSize
    public static int b(int field, String value) {
        return CodedOutputStream.computeStringSize(field, value);
    }

    // computeBytesSize
    public static int b(int field, c value) {
        return CodedOutputStream.computeBytesSize(field, value.bytes);
    }

    // computeMessageSize
    public static int b(int field, i value) {
        int size = value.c();
        return CodedOutputStream.computeTagSize(field) + CodedOutputStream.computeRawVarint32Size(size) + size;
    }
}
