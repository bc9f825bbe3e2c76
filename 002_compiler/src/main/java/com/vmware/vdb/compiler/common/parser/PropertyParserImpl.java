/*
 * Turns the annotation key/value pairs of an entity class into typed properties. The injected
 * key/value parser supplies entity-level pairs and lists of pairs per query key. PropertyFactory
 * turns each pair into one Property, and the query lists are rebuilt under the same keys. A value
 * written with ".." is kept as parsed. A single value is turned into a range by the mapper that
 * PropertyValueRangeMapperFactory picks for the property name.
 */
package com.vmware.vdb.compiler.common.parser;

import com.vmware.vdb.common.KeyValue;
import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.compiler.common.PropertyValueRangeMapperFactory;
import com.vmware.vdb.compiler.entity.VdoEntityProperties;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PropertyParserImpl implements PropertyParser {

  private static final Logger log = Logger.getLogger(PropertyParserImpl.class);

  private final PropertyValueRangeMapperFactory valueRangeMapperFactory;

  private final PropertyFactory propertyFactory;

  private final PropertyKeyValueParser keyValueParser;

  public PropertyParserImpl(PropertyKeyValueParser keyValueParser) {
    // The key/value parser is the only collaborator injected. The factories are created here.
    this.keyValueParser = keyValueParser;
    this.valueRangeMapperFactory = new PropertyValueRangeMapperFactory();
    this.propertyFactory = new PropertyFactory();
  }

  @Override
  public VdoEntityProperties<Property<? extends Dimension>> parse(Class<?> entity)
    throws ParseException {
    VdoEntityProperties<KeyValue<String, String>> entityProperties = keyValueParser.parse(entity);
    List<Property<? extends Dimension>> oltpProperties =
      pairsToProperties(entityProperties.getEntityProperties());
    // A new map is built because the value type changes from string pairs to properties. The keys
    // are copied unchanged.
    Map<String, List<Property<? extends Dimension>>> olapPropertyMap =
      new HashMap<String, List<Property<? extends Dimension>>>();
    for (Map.Entry<String, List<KeyValue<String, String>>> entry :
         entityProperties.getQueryProperties().entrySet()) {
      String key = entry.getKey();
      List<KeyValue<String, String>> olapKeyValuePairs = entry.getValue();
      List<Property<? extends Dimension>> olapProperties = pairsToProperties(olapKeyValuePairs);
      olapPropertyMap.put(key, olapProperties);
    }
    return new VdoEntityProperties<Property<? extends Dimension>>(oltpProperties, olapPropertyMap);
  }

  private Property<? extends Dimension> getProperty(KeyValue<String, String> pair) {
    String propertyName = pair.getKey();
    String propertyValue = pair.getValue();
    log.debug("Parsing " + propertyName + ":" + propertyValue);
    Property<? extends Dimension> result =
      propertyFactory.newInstanceExactRange(propertyName, propertyValue);
    if (!propertyValue.contains("..")) {
      // For a single value such as a consistency setting, the parsed minimum is taken as the
      // value. That value is rebuilt as an exact-range property only to choose the mapper for it.
      Dimension value = result.getInvariant().getMinValue();
      Property<? extends Dimension> parsedProperty =
        propertyFactory.newInstanceExactRange(propertyName, value);
      // A new property replaces the exact one. Its invariant is then narrowed to the range the
      // chosen mapper gives for the value. For immutability, partition or language with
      // DummyValueRangeMapper, getRange returns null and narrowInvariant receives null.
      result = propertyFactory.newInstance(propertyName);
      result.narrowInvariant(valueRangeMapperFactory.newMapper(parsedProperty).getRange(value));
    }
    return result;
  }

  private List<Property<? extends Dimension>> pairsToProperties(
      List<KeyValue<String, String>> keyValuePairs) {
    List<Property<? extends Dimension>> result =
      new LinkedList<Property<? extends Dimension>>();
    // A null list yields an empty list. A query key with null pairs therefore still appears in the
    // result with no properties.
    if (keyValuePairs == null) {
      return result;
    }
    for (KeyValue<String, String> keyValuePair : keyValuePairs) {
      Property<? extends Dimension> p = getProperty(keyValuePair);
      result.add(p);
    }
    return result;
  }

}
