/*
 * Builds the entity compiler for JDO-annotated entities as a Spring configuration, with bean
 * methods calling one another to assemble the object graph. EntityCompilerImpl gets a generator
 * factory holding OLTP, OLTP-query and OLAP generators, a property parser and an entity-info
 * enhancer. The OLAP generator composes delta and replica resource generators, each driven by a
 * visitor, and both visitors share one EntityVisitorHelper. The helper and the enhancer read the
 * same annotation map, so the JDO annotation types chosen there decide what the whole pipeline
 * recognizes.
 */
package com.vmware.vdb.compiler.config;

import com.vmware.vdb.compiler.EntityCompiler;
import com.vmware.vdb.compiler.common.parser.PropertyKeyValueParser;
import com.vmware.vdb.compiler.common.parser.PropertyParser;
import com.vmware.vdb.compiler.common.parser.PropertyParserImpl;
import com.vmware.vdb.compiler.common.resource.EntityPropertyAnnotationFactory;
import com.vmware.vdb.compiler.common.resource.QueryPropertyAnnotationFactory;
import com.vmware.vdb.compiler.entity.JdoEntityInfoEnhancer;
import com.vmware.vdb.compiler.impl.EntityCompilerImpl;
import com.vmware.vdb.compiler.instruction.Generator;
import com.vmware.vdb.compiler.instruction.GeneratorFactory;
import com.vmware.vdb.compiler.instruction.impl.OlapGenerator;
import com.vmware.vdb.compiler.instruction.impl.OltpGenerator;
import com.vmware.vdb.compiler.instruction.impl.OltpQueryGenerator;
import com.vmware.vdb.compiler.jdo.parser.VdbEntityToKeyValueParser;
import com.vmware.vdb.compiler.jdo.resource.DeltaResourceGenerator;
import com.vmware.vdb.compiler.jdo.resource.ExtensionAnnotationFactory;
import com.vmware.vdb.compiler.jdo.resource.ReplicaResourceGenerator;
import com.vmware.vdb.compiler.resource.ResourceGenerator;
import com.vmware.vdb.compiler.resource.impl.EntityDeltaVisitor;
import com.vmware.vdb.compiler.resource.impl.EntityReplicaVisitor;
import com.vmware.vdb.compiler.resource.impl.EntityVisitorHelper;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import javax.jdo.annotations.Extension;
import javax.jdo.annotations.Extensions;
import javax.jdo.annotations.Persistent;
import javax.jdo.annotations.PrimaryKey;
import javax.jdo.annotations.Queries;
import javax.jdo.annotations.Query;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JdoConfig {

    @Bean
    public EntityCompiler getEntityCompiler() {
        return new EntityCompilerImpl(getGeneratorFactory(),getPropertyParser(),getEntityInfoEnhancer());
    }

    @Bean
    public JdoEntityInfoEnhancer getEntityInfoEnhancer() {
        // Only the "primaryKey" entry is handed over, so the enhancer receives PrimaryKey.class;
        // renaming that key in the map would make get return null here.
        return new JdoEntityInfoEnhancer(getAnnotationsMap().get("primaryKey"));
    }

    @Bean
    public GeneratorFactory getGeneratorFactory() {
        return new GeneratorFactory(getOltpGenerator(),getOltpQueryGenerator(),getOlapGenerator());
    }

    @Bean
    public Generator getOltpGenerator() {
        return new OltpGenerator();
    }

    @Bean
    public Generator getOltpQueryGenerator() {
        return new OltpQueryGenerator();
    }

    @Bean
    public Generator getOlapGenerator() {
        // Of the three generators only the OLAP one has collaborators: the delta and replica
        // resource generators built below.
        return new OlapGenerator(getDeltaGenerator(),getReplicaGenerator());
    }

    @Bean
    public ResourceGenerator getDeltaGenerator() {
        return new DeltaResourceGenerator(getDeltaVisitor());
    }

    @Bean
    public ResourceGenerator getReplicaGenerator() {
        return new ReplicaResourceGenerator(getReplicaVisitor());
    }

    @Bean
    public EntityDeltaVisitor getDeltaVisitor() {
        return new EntityDeltaVisitor(getVisitorHelper(),getEntityAnnotationFactory(),getQueryAnnotationFactory());
    }

    @Bean
    public EntityReplicaVisitor getReplicaVisitor() {
        // The replica visitor takes the entity annotation factory first and the helper second, the
        // reverse of the delta visitor's order, and gets no query annotation factory.
        return new EntityReplicaVisitor(getEntityAnnotationFactory(),getVisitorHelper());
    }

    @Bean
    public EntityVisitorHelper getVisitorHelper() {
        return new EntityVisitorHelper(getAnnotationsMap());
    }

    @Bean
    public EntityPropertyAnnotationFactory getEntityAnnotationFactory() {
        return new ExtensionAnnotationFactory();
    }

    @Bean
    public QueryPropertyAnnotationFactory getQueryAnnotationFactory() {
        // Same class as the entity annotation factory but a separate bean, so the delta visitor
        // receives two distinct ExtensionAnnotationFactory instances for its entity and query
        // roles.
        return new ExtensionAnnotationFactory();
    }

    @Bean
    public PropertyParser getPropertyParser() {
        return new PropertyParserImpl(getKeyValueParser());
    }

    @Bean
    public PropertyKeyValueParser getKeyValueParser() {
        return new VdbEntityToKeyValueParser();
    }

    @Bean
    public Map<String,Class<? extends Annotation>> getAnnotationsMap(){
        // Keys name logical roles that the helper and the enhancer look up; values are the JDO
        // annotation types that fill each role.
        Map<String,Class<? extends Annotation>> annotationsMap = new HashMap<String, Class<? extends Annotation>>();
        annotationsMap.put("primaryKey", PrimaryKey.class);
        annotationsMap.put("queries",Queries.class);
        annotationsMap.put("query",Query.class);
        // Entity hints and query hints both resolve to @Extension, so these two roles cannot be
        // told apart by annotation type in this configuration.
        annotationsMap.put("entityHint",Extension.class);
        annotationsMap.put("queryHint",Extension.class);
        annotationsMap.put("persistent", Persistent.class);
        annotationsMap.put("entityHints",Extensions.class);
        return annotationsMap;
    }

}
