/*
 * Fixes the result type of the SLA parser to string key/value pairs.
 */
package com.vmware.vdb.compiler.common.parser;

import com.vmware.vdb.common.KeyValue;

public interface PropertyKeyValueParser extends SlaParser<KeyValue<String, String>> {

}
