package com.vmware.vdb.compiler.entity;

import java.util.List;
import java.util.Map;

/**
 * Wrapper enclosing entity properties and properties for queries that was defined for given entity.
 *
 * @param <T> either entity property or query property
 */
public class VdoEntityProperties<T> {

    private final List<T> entityProperties;
    private final Map<String, List<T>> queryToPropertiesMap;

    public VdoEntityProperties(List<T> entityProperties, Map<String, List<T>> queryToPropertiesMap) {
        this.entityProperties = entityProperties;
        this.queryToPropertiesMap = queryToPropertiesMap;
    }

    /**
     * Gets properties that were specified for entity itself
     */
    public List<T> getEntityProperties() {
        return entityProperties;
    }

    /**
     * Gets properties that were specified for queries defined with given entity. Map key is a query name, value is a list of
     * properties defined for it.
     */
    public Map<String, List<T>> getQueryProperties() {
        return queryToPropertiesMap;
    }

}
