/*
 * Reads JDO annotations from a Javassist class and turns them into key-value lists. Two hooks of
 * AbstractPropertyKeyValueParser are overridden: one produces the class-level vdb extension pairs,
 * and one maps each query name to its vdb extension pairs. Each hook fetches the container
 * annotation through getAnnotationUtil(). It then expands the container into its child annotations
 * with parserChildren and a traversal strategy. Finally it keeps only the Extension entries whose
 * vendor is "vdb".
 */
package com.vmware.vdb.compiler.jdo.parser;

import com.vmware.vdb.common.KeyValue;
import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.compiler.common.KeyValueImpl;
import com.vmware.vdb.compiler.common.parser.AbstractPropertyKeyValueParser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javassist.CtClass;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Extensions;
import javax.jdo.annotations.Queries;
import javax.jdo.annotations.Query;

/**
 * 
 *Parse entity into key-value format, this class parse jdo.
 */
public class VdbEntityToKeyValueParser extends AbstractPropertyKeyValueParser {

  /**
   * Tells parserChildren how to reach the Extension elements held by an Extensions container.
   */
  private static class ExtensionsTraversalStrategy implements
      ParentToChildrenTraversalStrategy<Extensions, Extension> {
    @Override
    public Extension[] descend(Extensions annotation) {
      return annotation.value();
    }
  }

  /**
   * Tells parserChildren how to reach the Query elements held by a Queries container.
   */
  private static class QueriesTraversalStrategy implements
      ParentToChildrenTraversalStrategy<Queries, Query> {
    @Override
    public Query[] descend(Queries annotation) {
      return annotation.value();
    }
  }

  /* 
   * Parse VDB extension annotations as KeyValue pair list.
   */
  private List<KeyValue<String, String>> getVdbExtensionsAnnotationsAsKVPairs(
      Extension[] extensionAnnotations) {
    // Pairs are appended in array order, so the result keeps the declaration order of the
    // extensions.
    List<KeyValue<String, String>> result = new LinkedList<KeyValue<String, String>>();

    for (Extension extensionAnnotation : extensionAnnotations) {
      // The literal is on the left, so a null vendorName compares false instead of throwing.
      // Extensions with any other vendor are silently dropped.
      if ("vdb".equals(extensionAnnotation
          .vendorName())) {
        result.add(new KeyValueImpl(extensionAnnotation.key(),
            extensionAnnotation.value()));
      }
    }

    return result;
  }

  @Override
  protected List<KeyValue<String, String>> parseEntityVdbAnnotations(CtClass cc) {
    /*
     * @Entity(name="FakeEntityName") --> avoid name clash
     * 
     * @Extensions( {
     * 
     * @Extension(vendorName="vdb", key="entityName", value="FakeEntityName"),
     * ...
     */
    Extensions extensionsAnnotation = getAnnotationUtil().getAnnotation(cc,
        Extensions.class);
    // The array is iterated directly by the helper, so parserChildren must hand back a non-null
    // array.
    Extension[] extensionAnnotations = parserChildren(extensionsAnnotation,
        new ExtensionsTraversalStrategy(), Extension.class, cc);
    List<KeyValue<String, String>> result = getVdbExtensionsAnnotationsAsKVPairs(extensionAnnotations);
    return result;
  }

  @Override
  protected Map<String, List<KeyValue<String, String>>> parseQueryVdbAnnotations(
      CtClass cc) {
    /*
     * @Queries( { @Query(name="queryName1", value="query1"),
     * 
     * @Query(name="queryName2", value="query2", extensions=
     * 
     * @Extension(vendorName="vdb", key="xxx", value="yyy") } )
     */
    Queries queriesAnnotation = getAnnotationUtil().getAnnotation(cc,
        Queries.class);
    Query[] queryAnnotations = parserChildren(queriesAnnotation,
        new QueriesTraversalStrategy(), Query.class, cc);
    // A HashMap keeps no query order.
    Map<String, List<KeyValue<String, String>>> result = new HashMap<String, List<KeyValue<String, String>>>();
    for (Query query : queryAnnotations) {
      // Name and value are both checked before any of this query's extensions are read.
      new NotEmptyStringConstraint("query name", query.name()).enforce();
      new NotEmptyStringConstraint("query value", query.value()).enforce();

      List<KeyValue<String, String>> queryPropertyList = getVdbExtensionsAnnotationsAsKVPairs(query
          .extensions());
      // If two queries share a name, the later one replaces the earlier one's list.
      result.put(query.name(), queryPropertyList);
    }

    return result;
  }

}
