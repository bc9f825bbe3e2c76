package com.vmware.vdb.common.model;

import com.vmware.vdb.common.ParseException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The persistence model: the properties an SLA may name, each with its dimension.
 */
public class PersistenceModelFactory {

    private static final Map<String, List<? extends Dimension>> MODEL = new HashMap<String, List<? extends Dimension>>();

    static {
        MODEL.put("consistency", Arrays.asList(Consistency.values()));
        for (String name : new String[] { "availability", "readers", "writers", "intensity" }) {
            MODEL.put(name, Arrays.asList(Size.values()));
        }
        for (String name : new String[] { "immutability", "partition" }) {
            MODEL.put(name, Arrays.asList(TrueFalse.values()));
        }
    }

    /**
     * @return the ordered values of the named property's dimension
     * @throws ParseException for a property the model doesn't know
     */
    public List<? extends Dimension> getDimension(String propertyName) {
        List<? extends Dimension> result = MODEL.get(propertyName);
        if (result == null) {
            throw new ParseException("Unknown property: " + propertyName);
        }
        return result;
    }
}
