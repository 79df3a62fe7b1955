// Stand-in for Realm Java (io.realm): in-memory replacement; predicates on field paths (ANY through lists), groups, not, sort, aggregates.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E> {
    private interface Condition {
        boolean test(Object row);
    }

    private interface ValueTest {
        boolean test(Object value);
    }

    /** OR of branches, each an AND of conditions (AND binds tighter, as in Realm). */
    private static final class Group implements Condition {
        final List<List<Condition>> branches = new ArrayList<>();
        final boolean negated;
        boolean orPending;

        Group(boolean negated) {
            this.negated = negated;
            branches.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object row) {
            boolean result = false;
            for (List<Condition> branch : branches) {
                boolean all = true;
                for (Condition c : branch) {
                    if (!c.test(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    result = true;
                    break;
                }
            }
            return result != negated;
        }
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private boolean notPending;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.push(new Group(false));
    }

    // region building
    private RealmQuery<E> add(Condition condition) {
        if (notPending) {
            Condition inner = condition;
            condition = row -> !inner.test(row);
            notPending = false;
        }
        Group group = groups.peek();
        if (group.orPending) {
            group.branches.add(new ArrayList<>());
            group.orPending = false;
        }
        group.branches.get(group.branches.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> any(String fieldName, ValueTest test) {
        return add(row -> {
            for (Object value : values(row, fieldName, true)) {
                if (test.test(value)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(notPending));
        notPending = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("endGroup() called without a matching beginGroup().");
        Group group = groups.pop();
        return add(group);
    }

    public RealmQuery<E> or() {
        groups.peek().orPending = true;
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        notPending = true;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return any(fieldName, v -> same(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, v -> same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return any(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return any(fieldName, v -> !same(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        // An empty list matches nothing.
        List<String> accepted = values == null ? new ArrayList<>() : Arrays.asList(values);
        return any(fieldName, v -> {
            for (String candidate : accepted) {
                if (same(v, candidate, Case.SENSITIVE)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) throw new IllegalArgumentException("Non-null 'value' required.");
        String needle = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
        return any(fieldName, v -> v instanceof String
                && (casing == Case.INSENSITIVE ? ((String) v).toLowerCase(Locale.ROOT) : (String) v).contains(needle));
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        // A stored value that is not a number just fails this test, as a non-string does in
        // contains; Realm instead throws IllegalArgumentException when a condition names a field
        // of the wrong type.
        return any(fieldName, v -> v instanceof Number && ((Number) v).longValue() <= value);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return any(fieldName, v -> v != null);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(row -> {
            for (Object value : values(row, fieldName, false)) {
                if (value instanceof Collection ? !((Collection<?>) value).isEmpty()
                        : value instanceof String && !((String) value).isEmpty()) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(fieldName1, sortOrder1).sort(fieldName2, sortOrder2);
    }
    // endregion

    // region running
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    /** Runs at once: in memory there is nothing to load in the background. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public Number min(String fieldName) {
        return aggregate(fieldName, -1);
    }

    public Number max(String fieldName) {
        return aggregate(fieldName, 1);
    }

    private Number aggregate(String fieldName, int sign) {
        Number best = null;
        for (E row : evaluate()) {
            for (Object v : values(row, fieldName, true)) {
                if (v instanceof Number && (best == null || Double.compare(((Number) v).doubleValue(), best.doubleValue()) * sign > 0)) {
                    best = (Number) v;
                }
            }
        }
        if (best instanceof Integer || best instanceof Short || best instanceof Byte) return best.longValue();
        return best;
    }

    List<E> evaluate() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing right parenthesis: endGroup().");
        Group root = groups.peek();
        List<E> rows = new ArrayList<>();
        for (E row : realm.store.all(clazz)) {
            if (root.test(row)) rows.add(row);
        }
        if (!sortFields.isEmpty()) {
            rows.sort((a, b) -> {
                for (int i = 0; i < sortFields.size(); i++) {
                    int c = compare(first(a, sortFields.get(i)), first(b, sortFields.get(i)));
                    if (c != 0) return sortOrders.get(i) == Sort.DESCENDING ? -c : c;
                }
                return 0;
            });
        }
        return rows;
    }
    // endregion

    // region values
    /** The values a field path reaches; a list on the way yields each element, a null link yields null. */
    private static List<Object> values(Object row, String path, boolean expandLast) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (o == null) {
                    next.add(null);
                    continue;
                }
                Object v = RealmStore.get(RealmStore.field(o.getClass(), names[i]), o);
                if (v instanceof RealmList && (expandLast || i < names.length - 1)) {
                    next.addAll((RealmList<?>) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    private static Object first(Object row, String path) {
        List<Object> values = values(row, path, true);
        return values.isEmpty() ? null : values.get(0);
    }

    private static boolean same(Object a, Object b, Case casing) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return compare(a, b) == 0;
        if (a instanceof String && b instanceof String && casing == Case.INSENSITIVE) return ((String) a).equalsIgnoreCase((String) b);
        return a.equals(b);
    }

    /** Nulls first, then natural order (false before true). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            if ((a instanceof Double || a instanceof Float) || (b instanceof Double || b instanceof Float)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }
    // endregion
}
