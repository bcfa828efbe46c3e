/*
 * Stands in for the obfuscated protobuf-lite runtime (ExtensionRegistryLite). The messages have no
 * extensions, so it is only passed along; protobuf-java is not needed for it.
 */
package com.a.a;

public class h {
}
