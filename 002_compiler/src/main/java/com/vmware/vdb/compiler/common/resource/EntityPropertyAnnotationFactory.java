/*
 * Adds a key name for entity properties to the annotation factory contract.
 */
package com.vmware.vdb.compiler.common.resource;

public interface EntityPropertyAnnotationFactory extends
		PropertyAnnotationFactory {

	String getEntityPropertiesKeyName();

}
