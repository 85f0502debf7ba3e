// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

public enum FieldAttribute {
   REQUIRED
}
