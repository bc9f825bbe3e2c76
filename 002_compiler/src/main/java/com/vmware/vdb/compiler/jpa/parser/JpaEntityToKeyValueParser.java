/*
 * Turns a class's JPA annotations into lists of key-value pairs, keeping only hints whose names
 * start with the "vdb." prefix and storing them with that prefix removed. Entity hints come from
 * an @EntityHints container plus any lone @EntityHint, gathered by the inherited parserChildren
 * with a traversal strategy that opens the container. Named queries are gathered the same way, and
 * each query name maps to its own filtered hint list. Lists keep the order of the annotations, and
 * both traversal strategies hold no state.
 */
package com.vmware.vdb.compiler.jpa.parser;

import com.vmware.vdb.common.KeyValue;
import com.vmware.vdb.common.constraint.NotEmptyStringConstraint;
import com.vmware.vdb.compiler.common.KeyValueImpl;
import com.vmware.vdb.compiler.common.parser.AbstractPropertyKeyValueParser;
import com.vmware.vdb.compiler.jpa.EntityHint;
import com.vmware.vdb.compiler.jpa.EntityHints;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javassist.CtClass;

import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;

public class JpaEntityToKeyValueParser extends AbstractPropertyKeyValueParser {

	/*
	 * implementation of the strategy to descend from single @EntityHints to
	 * multiple @EntityHint.
	 */
	private static class ExtensionsTraversalStrategy implements
			AbstractPropertyKeyValueParser.ParentToChildrenTraversalStrategy<EntityHints, EntityHint> {
		/**
		 * Hands back the hints nested in the container, in the order they were declared.
		 */
		@Override
		public EntityHint[] descend(EntityHints annotation) {
			return annotation.value();
		}
	}

	/*
	 * implementation of the strategy to descend from single @NamedQueries to
	 * multiple @NamedQuery.
	 */
	private static class QueriesTraversalStrategy implements
			AbstractPropertyKeyValueParser.ParentToChildrenTraversalStrategy<NamedQueries, NamedQuery> {
		/**
		 * Hands back the queries nested in the container, in the order they were declared.
		 */
		@Override
		public NamedQuery[] descend(NamedQueries annotation) {
			return annotation.value();
		}
	}

	/*
	 * The separator after the vdb prefix
	 */
	private static final String SEPARATOR = ".";

	private List<KeyValue<String, String>> getVdbExtensionsAnnotationsAsKVPairs(
			QueryHint[] extensionAnnotations) {
		List<KeyValue<String, String>> result = new LinkedList<KeyValue<String, String>>();		
		for(QueryHint queryHintAnnotation : extensionAnnotations){
			// Hints from other providers, such as a name without the "vdb." prefix, are skipped
			// and produce no pair.
			if(!queryHintAnnotation.name().startsWith("vdb" + SEPARATOR)){
				continue;
			}
			// The four-character prefix is cut off, so "vdb.cache" becomes the key "cache"; a name
			// that is exactly "vdb." gives an empty key.
			String queryHintName = queryHintAnnotation.name().substring(("vdb" + SEPARATOR).length());
			result.add(new KeyValueImpl(queryHintName, queryHintAnnotation.value()));
		}
		return result;
	}	

	@Override
	protected List<KeyValue<String, String>> parseEntityVdbAnnotations(
			CtClass cc) {
		EntityHints extensionsAnnotation = getAnnotationUtil().getAnnotation(
				cc, EntityHints.class);
		// Passing both the container and the single-hint class lets parserChildren combine hints
		// from @EntityHints with any lone @EntityHint on cc.
		EntityHint[] extensionAnnotations = parserChildren(extensionsAnnotation,
				new ExtensionsTraversalStrategy(), EntityHint.class, cc);
		List<KeyValue<String, String>> result = getVdbExtensionsAnnotationsAsKVPairs(extensionAnnotations);
		return result;
	}

	private List<KeyValue<String, String>> getVdbExtensionsAnnotationsAsKVPairs(
			EntityHint[] extensionAnnotations) {
		List<KeyValue<String, String>> result = new LinkedList<KeyValue<String, String>>();
		for(EntityHint extensionAnnotation : extensionAnnotations){
			// Uses the same prefix rule as the query-hint overload: only "vdb."-prefixed names are
			// kept, with the prefix removed.
			if(!extensionAnnotation.name().startsWith("vdb" + SEPARATOR)){
				continue;
			}
			String entityHintName = extensionAnnotation.name().substring(("vdb" + SEPARATOR).length());
			result.add(new KeyValueImpl(entityHintName, extensionAnnotation
					.value()));
		}
		return result;
	}

	@Override
	protected Map<String, List<KeyValue<String, String>>> parseQueryVdbAnnotations(
			CtClass cc) {
		NamedQueries queriesAnnotation = getAnnotationUtil().getAnnotation(cc,
				NamedQueries.class);
		NamedQuery[] queryAnnotations = parserChildren(queriesAnnotation,
				new QueriesTraversalStrategy(), NamedQuery.class, cc);
		Map<String, List<KeyValue<String, String>>> result = new HashMap<String, List<KeyValue<String, String>>>();
		for(NamedQuery query : queryAnnotations){
			// Every query needs a non-empty name and non-empty query text, and both are checked
			// before its hints are read.
			new NotEmptyStringConstraint("query name", query.name()).enforce();
			new NotEmptyStringConstraint("query value", query.query()).enforce();
			List<KeyValue<String, String>> queryPropertyList = getVdbExtensionsAnnotationsAsKVPairs(query.hints());
			// A query with no vdb hints still gets an entry with an empty list, and a later query
			// with the same name replaces the earlier entry.
			result.put(query.name(), queryPropertyList);
		}
		return result;
	}
}
