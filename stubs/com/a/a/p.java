/*
 * Stands in for the obfuscated protobuf-lite runtime (UninitializedMessageException), as protobuf-java
 * has it: thrown when a required field is missing.
 */
package com.a.a;

public class p extends RuntimeException {
    public p() {
        super("Message was missing required fields.");
    }

    // asInvalidProtocolBufferException()
    public final m a() {
        return new m(this.getMessage());
    }
}
