// Stand-in for Realm's RealmResults (io.realm): the managed objects a query matched, in store
// order, as a snapshot list. asFlowable emits fresh results now and after every later commit.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import java.util.List;

public class RealmResults<E extends RealmObject> extends java.util.ArrayList<E> {
    private final transient RealmQuery<E> query;

    RealmResults(RealmQuery<E> query, List<E> rows) {
        super(rows);
        this.query = query;
    }

    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.create(emitter -> {
            Runnable listener = () -> emitter.onNext(query.findAll());
            query.store.listeners.add(listener);
            emitter.setCancellable(() -> query.store.listeners.remove(listener));
            emitter.onNext(query.findAll());
        }, BackpressureStrategy.LATEST);
    }
}
