/*
 * Stands in for the obfuscated protobuf-lite runtime (GeneratedMessageLite) and hands the writing on
 * to protobuf-java's CodedOutputStream. toByteArray is protobuf's name: callers need it to write a
 * message to bytes.
 */
package com.a.a;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public abstract class i {
    // writeTo(CodedOutputStream)
    public abstract void a(f output) throws IOException;

    // getSerializedSize()
    public abstract int c();

    public final byte[] toByteArray() {
        byte[] data = new byte[this.c()];
        CodedOutputStream output = CodedOutputStream.newInstance(data);
        try {
            this.a(new f(output));
        } catch(IOException ex) {
            throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).", ex);
        }
        output.checkNoSpaceLeft();
        return data;
    }
}
