/*
 * A message wrapping content of type T.
 */
package com.vmware.vdb.messaging;

public interface Message<T>
{
    T getContent();
}
