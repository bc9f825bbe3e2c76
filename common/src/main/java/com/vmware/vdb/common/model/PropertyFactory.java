/*
 * Builds properties whose invariant is a contiguous slice of the property's dimension, in the
 * order the persistence model lists it. Every public method turns its arguments into a min and a
 * max index in that list, and the private newInstance cuts the inclusive sublist between them.
 * Names and values the model doesn't know fail with ParseException, raised either by the model
 * lookup or by the index lookups.
 */
package com.vmware.vdb.common.model;

import com.vmware.vdb.common.ParseException;

import java.util.List;

/**
 * Creates properties of the persistence model.
 */
public class PropertyFactory {

    private static final String RANGE_SEPARATOR = "..";

    private final PersistenceModelFactory modelFactory;

    public PropertyFactory() {
        this(new PersistenceModelFactory());
    }

    public PropertyFactory(PersistenceModelFactory modelFactory) {
        this.modelFactory = modelFactory;
    }

    /**
     * @return the property accepting its whole dimension
     */
    public Property<Dimension> newInstance(String name) {
        List<? extends Dimension> values = modelFactory.getDimension(name);
        // The whole dimension: for consistency, indexes 0..2 give weak..strict.
        return newInstance(name, 0, values.size() - 1);
    }

    /**
     * @param value {@code v} or {@code min..max} in external representations
     */
    public Property<Dimension> newInstanceExactRange(String name, String value) {
        // Only the first .. splits the text, so M..L gives min M and max L, each side trimmed;
        // text without .. is a single value.
        int separator = value.indexOf(RANGE_SEPARATOR);
        if (separator < 0) {
            int index = indexOf(name, value);
            return newInstance(name, index, index);
        }
        int min = indexOf(name, value.substring(0, separator).trim());
        int max = indexOf(name, value.substring(separator + RANGE_SEPARATOR.length()).trim());
        // A reversed range such as L..S (min 2, max 0) is rejected with ParseException before it
        // can reach subList.
        if (min > max) {
            throw new ParseException("Empty range " + value + " of property " + name);
        }
        return newInstance(name, min, max);
    }

    public Property<Dimension> newInstanceExactRange(String name, Dimension value) {
        int index = indexOf(name, value);
        return newInstance(name, index, index);
    }

    /**
     * @return the property accepting the value and all above it
     */
    public Property<Dimension> newInstanceRangeFrom(String name, Dimension value) {
        return newInstance(name, indexOf(name, value), modelFactory.getDimension(name).size() - 1);
    }

    /**
     * @return the property accepting the value and all below it
     */
    public Property<Dimension> newInstanceRangeUpTo(String name, Dimension value) {
        return newInstance(name, 0, indexOf(name, value));
    }

    private Property<Dimension> newInstance(String name, int min, int max) {
        List<? extends Dimension> values = modelFactory.getDimension(name);
        // The + 1 is needed because subList excludes its upper end; Range then copies the slice.
        return new Property<Dimension>(name, new Range<Dimension>(values.subList(min, max + 1)));
    }

    private int indexOf(String name, Dimension value) {
        int index = modelFactory.getDimension(name).indexOf(value);
        if (index < 0) {
            throw new ParseException("Unknown value " + value + " of property " + name);
        }
        return index;
    }

    private int indexOf(String name, String externalValue) {
        for (Dimension value : modelFactory.getDimension(name)) {
            // Matching is exact and case-sensitive, so for consistency only strict matches, not
            // STRICT.
            if (value.getExternalRepresentation().equals(externalValue)) {
                return indexOf(name, value);
            }
        }
        throw new ParseException("Unknown value " + externalValue + " of property " + name);
    }
}
