package com.vmware.vdb.compiler.common.parser;

import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;

/**
 * A parser of {@link Property properties} from
 * the <i>Vdb</i>-annotated classes.
 */
public interface PropertyParser extends SlaParser<Property<? extends Dimension>> {

}
