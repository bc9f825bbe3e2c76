/*
 * Holds an immutable string key and string value as a KeyValue pair.
 */
package com.vmware.vdb.compiler.common;

import com.vmware.vdb.common.KeyValue;

public class KeyValueImpl implements KeyValue<String, String> {

  private final String key;

  private final String value;

  public KeyValueImpl(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    // A null key or value prints as null, so key a with no value gives a=null.
    return key + "=" + value;
  }
}
