package com.vmware.vdb.common.model;

/**
 * A named requirement: the range of values (the invariant) it accepts. Properties are equal
 * when their names are.
 */
public class Property<T extends Dimension> {

    private final String name;
    private Range<T> invariant;

    public Property(String name, Range<T> invariant) {
        this.name = name;
        this.invariant = invariant;
    }

    public String getName() {
        return name;
    }

    public Range<T> getInvariant() {
        return invariant;
    }

    /**
     * Keeps only the values of the invariant that the given range holds too.
     */
    public void narrowInvariant(Range<? extends Dimension> range) {
        invariant = invariant.intersect(range);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Property && name.equals(((Property<?>) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name + "=" + invariant;
    }
}
