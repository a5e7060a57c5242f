// Stand-in for the Realm mobile database (its Java binding needs native code and a build plugin): a small in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A query over the objects of one class. Conditions in a row must all hold; {@link #or()} starts
 * another row, and an object matches when any row holds.
 *
 * @param <E> model class
 */
public class RealmQuery<E extends RealmModel> {

    /** One condition on an object. */
    private interface Condition {
        boolean matches(Object object);
    }

    private final Class<E> clazz;
    private final List<E> objects;
    private final List<List<Condition>> rows = new ArrayList<>();

    RealmQuery(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        this.objects = objects;
        rows.add(new ArrayList<Condition>());
    }

    /** The string field holds the value as a part (with or without regard to letter case). */
    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        final Field field = RealmFields.field(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was STRING, expected "
                    + field.getType().getSimpleName() + ".");
        }
        currentRow().add(new Condition() {
            @Override
            public boolean matches(Object object) {
                String text = (String) RealmFields.get(field, object);
                if (text == null || value == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return text.contains(value);
            }
        });
        return this;
    }

    /** Starts another row of conditions. */
    public RealmQuery<E> or() {
        rows.add(new ArrayList<Condition>());
        return this;
    }

    /** The matching objects, keeping only the first of those with equal values of the field. */
    public RealmResults<E> distinct(String fieldName) {
        Field field = RealmFields.field(clazz, fieldName);
        Set<Object> seen = new HashSet<>();
        List<E> result = new ArrayList<>();
        for (E object : matching()) {
            if (seen.add(RealmFields.get(field, object))) {
                result.add(object);
            }
        }
        return new RealmResults<>(clazz, result);
    }

    /** The first matching object, or null. */
    public E findFirst() {
        List<E> found = matching();
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Condition> currentRow() {
        return rows.get(rows.size() - 1);
    }

    private List<E> matching() {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            if (matches(object)) {
                result.add(object);
            }
        }
        return result;
    }

    private boolean matches(Object object) {
        for (List<Condition> row : rows) {
            if (row.isEmpty() && rows.size() > 1) {
                // An empty row left by a trailing or() adds nothing.
                continue;
            }
            boolean all = true;
            for (Condition condition : row) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
