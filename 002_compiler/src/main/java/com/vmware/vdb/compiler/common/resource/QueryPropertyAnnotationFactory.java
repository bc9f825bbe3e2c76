/*
 * Adds a key name for query properties to the annotation factory contract.
 */
package com.vmware.vdb.compiler.common.resource;

public interface QueryPropertyAnnotationFactory extends
		PropertyAnnotationFactory {

	String getQueryPropertiesKeyName();

}
