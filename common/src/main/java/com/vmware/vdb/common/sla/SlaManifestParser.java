/*
 * Parses every SLA entry of a manifest into an Sla keyed by its manifest key, once parse() is
 * called; before that the map is empty. SerializationUtil decides which keys are SLA keys, and all
 * other keys are skipped. Each property is rebuilt through PropertyFactory.newInstanceExactRange,
 * so unknown names or values and reversed ranges raise ParseException.
 */
package com.vmware.vdb.common.sla;

import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.sla.impl.SerializationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SLAs of a manifest: each SLA key holds {@code name=range} items separated by {@code ;}.
 */
public class SlaManifestParser {

    private final Properties manifest;
    private final SerializationUtil serializationUtil = new SerializationUtil();
    private final PropertyFactory propertyFactory = new PropertyFactory();
    /**
     * Filled by parse(); a second call overwrites the same keys.
     */
    private final Map<String, Sla> slaIdToSlaMap = new HashMap<String, Sla>();

    public SlaManifestParser(Properties manifest) {
        this.manifest = manifest;
    }

    public void parse() {
        for (String key : manifest.stringPropertyNames()) {
            if (serializationUtil.isSlaManifestKey(key)) {
                slaIdToSlaMap.put(key, parseSla(manifest.getProperty(key)));
            }
        }
    }

    public Map<String, Sla> getSlaIdToSlaMap() {
        return slaIdToSlaMap;
    }

    private Sla parseSla(String rawSla) {
        List<Property<? extends Dimension>> properties = new ArrayList<Property<? extends Dimension>>();
        for (String item : rawSla.split(";")) {
            // Empty items are skipped, so a trailing ; or an empty SLA string yields an SLA with
            // fewer or no properties.
            if (item.trim().isEmpty()) {
                continue;
            }
            // Limit 2 keeps any later = in the range part, where it then fails as an unknown
            // value.
            String[] nameAndRange = item.split("=", 2);
            if (nameAndRange.length < 2) {
                throw new ParseException("Expected name=range but found " + item);
            }
            properties.add(propertyFactory.newInstanceExactRange(nameAndRange[0].trim(), nameAndRange[1].trim()));
        }
        return new Sla(properties);
    }
}
