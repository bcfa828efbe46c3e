/*
 * Stands in for the obfuscated protobuf-lite runtime (MessageLite.Builder); the reading itself is
 * protobuf-java's, through e.
 */
package com.a.a;

public interface o {
    // mergeFrom(CodedInputStream, ExtensionRegistryLite)
    o b(e input, h extensionRegistry);
}
