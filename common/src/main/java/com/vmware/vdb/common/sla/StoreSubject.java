package com.vmware.vdb.common.sla;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A configured store: its SLA and its connection properties per connection type.
 */
public class StoreSubject extends Subject {

    private final Map<StoreConnectionContext, Properties> connectionProperties;

    public StoreSubject(StringSubjectId id, Sla sla, Map<StoreConnectionContext, Properties> connectionProperties) {
        super(id);
        setSla(sla);
        this.connectionProperties = connectionProperties;
    }

    /**
     * @return the store's properties for the connection type, empty when the store has no such
     *         connection
     */
    public Map<String, Object> getConnectionParameters(StoreConnectionContext context) {
        Properties properties = connectionProperties.get(context);
        if (properties == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        for (String name : properties.stringPropertyNames()) {
            result.put(name, properties.getProperty(name));
        }
        return result;
    }
}
