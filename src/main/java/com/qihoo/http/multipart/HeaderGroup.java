/*
 * Keeps a part's header fields in insertion order while letting them be found by name, ignoring
 * case. Every field lives both in fieldList, which sets iteration and toString order, and in
 * fieldIndex under its lowercased name. Each mutator updates both structures so they stay in step.
 */
package com.qihoo.http.multipart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HeaderGroup implements Iterable<MinimalField> {
    private final List<MinimalField> fieldList;
    private final Map<String, List<MinimalField>> fieldIndex;

    public HeaderGroup() {
        this.fieldList = new LinkedList<MinimalField>();
        this.fieldIndex = new HashMap<String, List<MinimalField>>();
    }

    public void addField(final MinimalField field) {
        if (field == null) {
            return;
        }
        // Locale.US keeps the key the same whatever the device locale, so lookups and removals hit
        // the same bucket.
        final String key = field.getName().toLowerCase(Locale.US);
        List<MinimalField> fields = this.fieldIndex.get(key);
        if (fields == null) {
            fields = new LinkedList<MinimalField>();
            this.fieldIndex.put(key, fields);
        }
        fields.add(field);
        this.fieldList.add(field);
    }

    public MinimalField getFirstField(final String name) {
        if (name == null) {
            return null;
        }
        final String key = name.toLowerCase(Locale.US);
        final List<MinimalField> fields = this.fieldIndex.get(key);
        if (fields != null && !fields.isEmpty()) {
            return fields.get(0);
        }
        return null;
    }

    /**
     * Returns null for a null name but an empty list for an unknown one; matches come back as a
     * copy, in the order they were added.
     */
    public List<MinimalField> getFieldsByName(final String name) {
        if (name == null) {
            return null;
        }
        final String key = name.toLowerCase(Locale.US);
        final List<MinimalField> fields = this.fieldIndex.get(key);
        if (fields == null || fields.isEmpty()) {
            return Collections.emptyList();
        }
        return new ArrayList<MinimalField>(fields);
    }

    public int removeFieldsByName(final String name) {
        if (name == null) {
            return 0;
        }
        final String key = name.toLowerCase(Locale.US);
        final List<MinimalField> fields = this.fieldIndex.remove(key);
        if (fields == null || fields.isEmpty()) {
            return 0;
        }
        // Clears the same fields from the ordered list; the count returned is the size of the
        // removed index bucket.
        this.fieldList.removeAll(fields);
        return fields.size();
    }

    @Override
    public Iterator<MinimalField> iterator() {
        // Read-only view: callers can iterate in order, but Iterator.remove throws
        // UnsupportedOperationException, which keeps the index consistent.
        return Collections.unmodifiableList(this.fieldList).iterator();
    }

    @Override
    public String toString() {
        return this.fieldList.toString();
    }

    public void setField(final MinimalField field) {
        if (field == null) {
            return;
        }
        final String key = field.getName().toLowerCase(Locale.US);
        final List<MinimalField> fields = this.fieldIndex.get(key);
        if (fields == null || fields.isEmpty()) {
            addField(field);
        } else {
            fields.clear();
            fields.add(field);
            // Remove all same-named fields and put the new one where the first of them was
            int firstOccurrence = -1;
            int index = 0;
            for (final Iterator<MinimalField> it = this.fieldList.iterator(); it.hasNext(); ) {
                final MinimalField f = it.next();
                if (f.getName().equalsIgnoreCase(field.getName())) {
                    it.remove();
                    if (firstOccurrence == -1) {
                        firstOccurrence = index;
                    }
                }
                index++;
            }
            this.fieldList.add(firstOccurrence, field);
        }
    }

    public List<MinimalField> getFieldList() {
        return new ArrayList<MinimalField>(this.fieldList);
    }

}
