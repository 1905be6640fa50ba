// Stand-in for Realm's RealmQuery (io.realm): filters one model class by field name over the
// in-memory store. Only the conditions the app uses.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    final Realm.Store store;
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, String.class, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return add(field, Boolean.class, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, Date value) {
        return add(field, Date.class, v -> v != null && ((Date) v).compareTo(value) >= 0);
    }

    private RealmQuery<E> add(String name, Class<?> kind, Predicate<Object> test) {
        Field f = Realm.Store.fields(type).stream().filter(x -> x.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'"));
        if ((f.getType() == boolean.class ? Boolean.class : f.getType()) != kind)
            throw new IllegalArgumentException("Field '" + name + "' is not of type " + kind.getSimpleName());
        conditions.add(o -> test.test(Realm.Store.get(f, o)));
        return this;
    }

    public RealmResults<E> findAll() {
        // Realm's results update themselves after later commits, but this list is fixed when
        // findAll runs.
        return new RealmResults<>(this, store.find(type, o -> conditions.stream().allMatch(c -> c.test(o))));
    }

    public E findFirst() {
        List<E> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
