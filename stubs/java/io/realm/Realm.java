// Stand-in for Realm (io.realm): the native database cannot run on the JVM. Each configuration's
// objects live in one in-memory store, written as JSON to the configuration's file on every commit
// and read back when the configuration is set (so data survives a restart). Models are reflected
// over their declared fields (String, boolean, int, long, float, Date). Managed objects are the
// stored ones; copies are detached. No schema, migrations, encryption or thread confinement.
package io.realm;

import android.content.Context;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Realm implements java.io.Closeable {
    static Context context;
    private static Store defaultStore;

    private final Store store;
    private boolean closed;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void init(Context ctx) {
        context = ctx;
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration config) {
        defaultStore = Store.load(config.file);
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultStore == null) throw new IllegalStateException("Call Realm.init(Context) before calling this method.");
        return new Realm(defaultStore);
    }

    @Override
    public void close() {
        closed = true;
    }

    private Store open() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return store;
    }

    public void beginTransaction() {
        open().begin();
    }

    public void commitTransaction() {
        open().commit();
    }

    public void insertOrUpdate(RealmObject object) {
        open().put(object);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        for (RealmObject o : objects) open().put(o);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(open(), type);
    }

    /**
     * Realm's copyFromRealm throws IllegalArgumentException for an object that is not managed or
     * no longer valid. This stub copies any object, managed or not, and the Iterable form below
     * does the same.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return Store.copy(object);
    }

    /** Returns a java.util.ArrayList of detached copies. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        ArrayList<E> copies = new ArrayList<>();
        for (E o : objects) copies.add(Store.copy(o));
        return copies;
    }

    static final class Store {
        private static final List<Class<?>> TYPES = Arrays.asList(String.class, boolean.class, Boolean.class,
                int.class, Integer.class, long.class, Long.class, float.class, Float.class, Date.class);
        private static final Map<Class<?>, List<Field>> SCHEMA = new ConcurrentHashMap<>();

        final List<Runnable> listeners = new CopyOnWriteArrayList<>();
        private final File file;
        private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
        private Thread writer;

        private Store(File file) {
            this.file = file;
        }

        static List<Field> fields(Class<?> type) {
            return SCHEMA.computeIfAbsent(type, c -> {
                List<Field> fields = new ArrayList<>();
                for (Class<?> k = c; k != RealmObject.class && k != Object.class; k = k.getSuperclass())
                    for (Field f : k.getDeclaredFields()) {
                        if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) continue;
                        if (!TYPES.contains(f.getType()))
                            throw new IllegalArgumentException("Unsupported field type " + f.getType() + " of " + f);
                        f.setAccessible(true);
                        fields.add(f);
                    }
                return fields;
            });
        }

        static Object get(Field f, Object o) {
            try {
                return f.get(o);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private static Object key(RealmObject o) {
            for (Field f : fields(o.getClass()))
                if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return get(f, o);
            return new Object(); // no primary key: every insert adds a row
        }

        private static void copyFields(RealmObject from, RealmObject to) {
            try {
                for (Field f : fields(from.getClass())) {
                    Object v = f.get(from);
                    f.set(to, v instanceof Date ? new Date(((Date) v).getTime()) : v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        static <E extends RealmObject> E copy(E o) {
            E c = (E) create(o.getClass());
            copyFields(o, c);
            return c;
        }

        private static RealmObject create(Class<? extends RealmObject> type) {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(type + " needs a no-argument constructor", e);
            }
        }

        private LinkedHashMap<Object, RealmObject> table(Class<?> type) {
            return tables.computeIfAbsent(type, t -> new LinkedHashMap<>());
        }

        synchronized void begin() {
            if (writer == Thread.currentThread()) throw new IllegalStateException("The Realm is already in a write transaction");
            while (writer != null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(e);
                }
            }
            writer = Thread.currentThread();
        }

        private void checkWriting() {
            if (writer != Thread.currentThread())
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }

        void commit() {
            synchronized (this) {
                checkWriting();
                try {
                    save();
                } finally {
                    writer = null;
                    notifyAll();
                }
            }
            // Listeners run here, synchronously on the committing thread once the write lock is
            // released. Realm delivers change notifications asynchronously, on the looper thread
            // of each listener.
            for (Runnable l : listeners) l.run();
        }

        synchronized void put(RealmObject o) {
            checkWriting();
            LinkedHashMap<Object, RealmObject> t = table(o.getClass());
            Object key = key(o);
            RealmObject stored = t.get(key);
            if (stored != null) {
                copyFields(o, stored);
            } else {
                stored = copy(o);
                stored.store = this;
                t.put(key, stored);
            }
        }

        synchronized void delete(RealmObject o) {
            checkWriting();
            if (!table(o.getClass()).values().remove(o)) throw new IllegalStateException("Object is not in this Realm");
            o.store = null;
        }

        synchronized <E extends RealmObject> List<E> find(Class<E> type, Predicate<Object> filter) {
            List<E> rows = new ArrayList<>();
            // The rows are the stored objects themselves. Setting their fields outside a
            // transaction changes the store with no check, where Realm throws
            // IllegalStateException, and the change reaches the file only at the next commit.
            for (RealmObject o : table(type).values()) if (filter.test(o)) rows.add(type.cast(o));
            return rows;
        }

        private void save() {
            try {
                JSONObject root = new JSONObject();
                for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> t : tables.entrySet()) {
                    JSONArray rows = new JSONArray();
                    for (RealmObject o : t.getValue().values()) {
                        JSONObject row = new JSONObject();
                        for (Field f : fields(t.getKey())) {
                            Object v = f.get(o);
                            row.put(f.getName(), v == null ? JSONObject.NULL : v instanceof Date ? (Object) ((Date) v).getTime() : v);
                        }
                        rows.put(row);
                    }
                    root.put(t.getKey().getName(), rows);
                }
                File tmp = new File(file.getPath() + ".tmp");
                file.getAbsoluteFile().getParentFile().mkdirs();
                Files.write(tmp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot write Realm file " + file, e);
            }
        }

        static Store load(File file) {
            Store s = new Store(file);
            if (!file.exists()) return s;
            try {
                JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                for (Iterator<String> names = root.keys(); names.hasNext(); ) {
                    String name = names.next();
                    Class<? extends RealmObject> type = Class.forName(name, true, Realm.class.getClassLoader()).asSubclass(RealmObject.class);
                    JSONArray rows = root.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        RealmObject o = create(type);
                        for (Field f : fields(type)) if (row.has(f.getName())) f.set(o, read(row, f));
                        o.store = s;
                        s.table(type).put(key(o), o);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read Realm file " + file, e);
            }
            return s;
        }

        private static Object read(JSONObject row, Field f) throws org.json.JSONException {
            String n = f.getName();
            Class<?> t = f.getType();
            if (row.isNull(n)) return null;
            if (t == String.class) return row.getString(n);
            if (t == boolean.class || t == Boolean.class) return row.getBoolean(n);
            if (t == int.class || t == Integer.class) return row.getInt(n);
            if (t == long.class || t == Long.class) return row.getLong(n);
            if (t == float.class || t == Float.class) return (float) row.getDouble(n);
            return new Date(row.getLong(n));
        }
    }
}
