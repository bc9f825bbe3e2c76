/*
 * Parses vdb-vendor hints from JDO extension annotations into properties for the class and for
 * each named query, and checks that a property the model does not know fails with a ParseException
 * naming it.
 */
package com.vmware.vdb.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.compiler.common.parser.PropertyParserImpl;
import com.vmware.vdb.compiler.entity.VdoEntityProperties;
import com.vmware.vdb.compiler.jdo.parser.VdbEntityToKeyValueParser;

import java.util.List;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Extensions;
import javax.jdo.annotations.Queries;
import javax.jdo.annotations.Query;

import org.junit.Test;

public class PropertyParserTest {

    /**
     * The "other" vendor's readers=L must be ignored, since the parsed list holds readers=S..M
     * from the vdb hint.
     */
    @Extensions({
        @Extension(vendorName = "vdb", key = "consistency", value = "eventual"),
        @Extension(vendorName = "vdb", key = "readers", value = "M"),
        @Extension(vendorName = "vdb", key = "immutability", value = "true"),
        @Extension(vendorName = "other", key = "readers", value = "L") })
    @Queries(@Query(name = "report", value = "SELECT FROM Hinted", extensions =
        @Extension(vendorName = "vdb", key = "writers", value = "S..M")))
    public static class Hinted {
    }

    /**
     * colour is not in the persistence model, whose getDimension throws ParseException with the
     * unknown name in its message.
     */
    @Extensions(@Extension(vendorName = "vdb", key = "colour", value = "blue"))
    public static class UnknownHint {
    }

    private final PropertyParserImpl parser = new PropertyParserImpl(new VdbEntityToKeyValueParser());

    @Test
    public void singleValuesAreMappedToRangesAndRangesPassedThrough() {
        VdoEntityProperties<Property<? extends Dimension>> parsed = parser.parse(Hinted.class);

        // Single values widen to ranges: eventual becomes eventual..strict and M becomes S..M,
        // while true stays a single value. The query's S..M passes through unchanged.
        assertEquals("[consistency=eventual..strict, readers=S..M, immutability=true]",
                parsed.getEntityProperties().toString());
        List<Property<? extends Dimension>> query = parsed.getQueryProperties().get("report");
        assertEquals("[writers=S..M]", query.toString());
    }

    @Test
    public void anUnknownPropertyIsAParseErrorNamingIt() {
        try {
            parser.parse(UnknownHint.class);
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("colour"));
        }
    }
}
