// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm.annotations;

/** Marks a field that may not hold null; a marker only in this stand-in. */
public @interface Required {
}
