/*
 * Produces clients used to schedule messages.
 */
package com.vmware.vdb.messaging;

public interface ClientFactory
{
    Client createClient();
}
