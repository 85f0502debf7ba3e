// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm.internal;

/** Implemented by managed proxy subclasses; this stand-in makes none, the rows are the objects. */
public interface RealmObjectProxy {
   void realm$injectObjectContext();
}
