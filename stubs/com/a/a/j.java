/*
 * Stands in for the obfuscated protobuf-lite runtime (GeneratedMessageLite.Builder); protobuf-java
 * does the reading, through b and e.
 */
package com.a.a;

public abstract class j extends b {
    // clone()
    public abstract j b();
}
