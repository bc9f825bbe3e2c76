package com.vmware.vdb.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A contiguous run of values of one dimension, in order.
 */
public class Range<T extends Dimension> {

    private final List<T> values;

    public Range(List<? extends T> values) {
        this.values = Collections.unmodifiableList(new ArrayList<T>(values));
    }

    public List<T> getValues() {
        return values;
    }

    public T getMinValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public T getMaxValue() {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /**
     * @return the values of this range that the other range holds too
     */
    public Range<T> intersect(Range<? extends Dimension> other) {
        List<T> result = new ArrayList<T>(values);
        result.retainAll(other.getValues());
        return new Range<T>(result);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Range && values.equals(((Range<?>) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /**
     * @return {@code v} or {@code min..max} in external representations
     */
    @Override
    public String toString() {
        if (values.size() <= 1) {
            return values.isEmpty() ? "" : getMinValue().getExternalRepresentation();
        }
        return getMinValue().getExternalRepresentation() + ".." + getMaxValue().getExternalRepresentation();
    }
}
