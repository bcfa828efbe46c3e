/*
 * Stands in for the obfuscated protobuf-lite runtime (InvalidProtocolBufferException) and carries
 * protobuf-java's. Unchecked here, as the messages' read methods declare no IOException.
 */
package com.a.a;

public class m extends RuntimeException {
    m(String message) {
        super(message);
    }

    m(java.io.IOException cause) {
        super(cause.getMessage(), cause);
    }
}
