// Stand-in for the Realm mobile database (its Java binding needs native code and a build plugin): a small in-memory store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An in-memory object store that lives as long as the process. Objects are kept per class.
 * {@link #insertOrUpdate} stores a deep copy of the object and of every model it holds (directly
 * or in lists), so nested models can be queried by their own class; a model whose field carries
 * {@link io.realm.annotations.PrimaryKey} replaces the stored one with the same key. Writes happen
 * inside {@link #beginTransaction()} / {@link #commitTransaction()}, one writer at a time; what a
 * transaction wrote is seen by others only after the commit.
 */
public final class Realm implements Closeable {

    private static Context applicationContext;
    private static final Map<String, Store> STORES = new HashMap<>();

    private final Store store;
    private boolean closed;
    /** Working copy of the store while this instance is in a write transaction, else null. */
    private Map<Class<?>, List<RealmModel>> pending;

    private Realm(Store store) {
        this.store = store;
    }

    /** Must be called once (the application does it at start-up) before any store is opened. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    /** Opens the store named by the configuration; every instance of one name shares its objects. */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.getName());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getName(), store);
            }
        }
        return new Realm(store);
    }

    /** Starts a write transaction, waiting while another instance is writing. */
    public void beginTransaction() {
        checkOpen();
        if (pending != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.writeLock.lock();
        pending = store.snapshot();
    }

    /** Makes the transaction's writes visible to every instance and ends it. */
    public void commitTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        store.replace(pending);
        pending = null;
        store.writeLock.unlock();
    }

    /** Stores a copy of the object and of the models it holds; see the class comment. */
    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        copyModel(object, new IdentityHashMap<Object, Object>());
    }

    /** Removes every stored object of the class (not the models they hold). */
    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        pending.remove(clazz);
    }

    /** Removes every stored object. */
    public void deleteAll() {
        checkInTransaction();
        pending.clear();
    }

    /** Starts a query over the stored objects of the class. */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        List<RealmModel> objects;
        if (pending != null) {
            objects = pending.get(clazz);
        } else {
            objects = store.objectsOf(clazz);
        }
        List<E> typed = new ArrayList<>();
        if (objects != null) {
            for (RealmModel object : objects) {
                typed.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(clazz, typed);
    }

    /** Closes this instance; an unfinished transaction is dropped. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (pending != null) {
            pending = null;
            store.writeLock.unlock();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private RealmModel copyModel(RealmModel source, Map<Object, Object> done) {
        Object already = done.get(source);
        if (already != null) {
            return (RealmModel) already;
        }
        Class<?> type = source.getClass();
        RealmModel target = (RealmModel) RealmFields.newInstance(type);
        done.put(source, target);
        for (java.lang.reflect.Field field : RealmFields.storedFields(type)) {
            RealmFields.set(field, target, copyValue(RealmFields.get(field, source), done));
        }
        putInPending(type, target);
        return target;
    }

    private Object copyValue(Object value, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyModel((RealmModel) value, done);
        }
        if (value instanceof List) {
            RealmList<Object> copy = new RealmList<>();
            for (Object element : (List<?>) value) {
                copy.add(copyValue(element, done));
            }
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    private void putInPending(Class<?> type, RealmModel object) {
        List<RealmModel> objects = pending.get(type);
        if (objects == null) {
            objects = new ArrayList<>();
            pending.put(type, objects);
        }
        java.lang.reflect.Field key = RealmFields.primaryKey(type);
        if (key != null) {
            Object value = RealmFields.get(key, object);
            for (int i = 0; i < objects.size(); i++) {
                Object stored = RealmFields.get(key, objects.get(i));
                if (value == null ? stored == null : value.equals(stored)) {
                    objects.set(i, object);
                    return;
                }
            }
        }
        objects.add(object);
    }

    /** The objects of one named store, kept per class in the order they were stored. */
    private static final class Store {

        final ReentrantLock writeLock = new ReentrantLock();
        private Map<Class<?>, List<RealmModel>> objects = new LinkedHashMap<>();

        synchronized Map<Class<?>, List<RealmModel>> snapshot() {
            Map<Class<?>, List<RealmModel>> copy = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<RealmModel>> entry : objects.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }

        synchronized void replace(Map<Class<?>, List<RealmModel>> committed) {
            objects = committed;
        }

        synchronized List<RealmModel> objectsOf(Class<?> type) {
            List<RealmModel> list = objects.get(type);
            return list == null ? Collections.<RealmModel>emptyList() : new ArrayList<>(list);
        }
    }
}
