// Stand-in for Realm's RealmObject (io.realm): base of the models. An object the store holds is
// "managed" and can delete itself inside a write transaction; copies are detached.
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object is not managed by Realm or was deleted");
        store.delete(this);
    }
}
