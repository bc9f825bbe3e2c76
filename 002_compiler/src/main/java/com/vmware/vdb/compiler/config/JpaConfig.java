/*
 * Builds the same compiler pipeline as the JDO configuration, but for JPA-annotated entities. The
 * graph, from EntityCompilerImpl through GeneratorFactory and the OLAP generator's delta and
 * replica resource generators down to the shared visitor helper, is assembled the same way. The
 * input side differs: a JPA key-value parser feeds PropertyParserImpl, separate hint annotation
 * factories serve entities and queries, and the annotation map points each logical role at
 * javax.persistence or project hint annotations. The JDO-package enhancer and resource generators
 * are reused, so they reach JPA types only through that map.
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
import com.vmware.vdb.compiler.jdo.resource.DeltaResourceGenerator;
import com.vmware.vdb.compiler.jdo.resource.ReplicaResourceGenerator;
import com.vmware.vdb.compiler.jpa.EntityHint;
import com.vmware.vdb.compiler.jpa.EntityHints;
import com.vmware.vdb.compiler.jpa.parser.JpaEntityToKeyValueParser;
import com.vmware.vdb.compiler.jpa.resource.EntityHintAnnotationFactory;
import com.vmware.vdb.compiler.jpa.resource.QueryHintAnnotationFactory;
import com.vmware.vdb.compiler.resource.ResourceGenerator;
import com.vmware.vdb.compiler.resource.impl.EntityDeltaVisitor;
import com.vmware.vdb.compiler.resource.impl.EntityReplicaVisitor;
import com.vmware.vdb.compiler.resource.impl.EntityVisitorHelper;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.QueryHint;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JpaConfig {

    /**
     * Each bean here sets autowire BY_TYPE, which asks Spring to also fill the returned object's
     * settable properties with beans of matching type after construction, on top of the
     * constructor arguments passed explicitly.
     */
    @Bean(autowire = Autowire.BY_TYPE)
    public EntityCompiler entityCompiler(){
        return new EntityCompilerImpl(getGeneratorFactory(),getPropertyParser(),getEntityInfoEnhancer());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public JdoEntityInfoEnhancer getEntityInfoEnhancer() {
        // The enhancer class comes from the JDO package, but the "primaryKey" lookup hands it
        // Id.class, so the map alone steers it to JPA identifiers.
        return new JdoEntityInfoEnhancer(getAnnotationsMap().get("primaryKey"));
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public GeneratorFactory getGeneratorFactory() {
        return new GeneratorFactory(getOltpGenerator(),getOltpQueryGenerator(),getOlapGenerator());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public Generator getOltpGenerator() {
        return new OltpGenerator();
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public Generator getOltpQueryGenerator() {
        return new OltpQueryGenerator();
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public Generator getOlapGenerator() {
        return new OlapGenerator(getDeltaGenerator(),getReplicaGenerator());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public ResourceGenerator getDeltaGenerator() {
        // DeltaResourceGenerator and ReplicaResourceGenerator are the JDO-package implementations;
        // the JPA behaviour enters only through the visitors' annotation factories and helper.
        return new DeltaResourceGenerator(getDeltaVisitor());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public ResourceGenerator getReplicaGenerator() {
        return new ReplicaResourceGenerator(getReplicaVisitor());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public EntityDeltaVisitor getDeltaVisitor() {
        return new EntityDeltaVisitor(getVisitorHelper(),getEntityAnnotationFactory(),getQueryAnnotationFactory());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public EntityReplicaVisitor getReplicaVisitor() {
        // Argument order differs from the delta visitor: entity annotation factory first, helper
        // second, and no query annotation factory.
        return new EntityReplicaVisitor(getEntityAnnotationFactory(),getVisitorHelper());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public EntityVisitorHelper getVisitorHelper() {
        return new EntityVisitorHelper(getAnnotationsMap());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public EntityPropertyAnnotationFactory getEntityAnnotationFactory() {
        // Unlike the JDO setup, the entity and query roles get different factory classes:
        // EntityHintAnnotationFactory here and QueryHintAnnotationFactory below.
        return new EntityHintAnnotationFactory();
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public QueryPropertyAnnotationFactory getQueryAnnotationFactory() {
        return new QueryHintAnnotationFactory();
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public PropertyParser getPropertyParser() {
        return new PropertyParserImpl(getKeyValueParser());
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public PropertyKeyValueParser getKeyValueParser() {
        return new JpaEntityToKeyValueParser();
    }

    @Bean(autowire = Autowire.BY_TYPE)
    public Map<String,Class<? extends Annotation>> getAnnotationsMap(){
        // Keys are the same logical roles as in the JDO map; only the annotation types change, so
        // consumers can stay unaware of which persistence API is in use.
        Map<String,Class<? extends Annotation>> annotationsMap = new HashMap<String, Class<? extends Annotation>>();
        annotationsMap.put("primaryKey", Id.class);
        annotationsMap.put("queries",NamedQueries.class);
        annotationsMap.put("query",NamedQuery.class);
        // Entity hints use the project's EntityHint and EntityHints types while query hints use
        // javax.persistence.QueryHint, so the two hint roles resolve to different annotations.
        annotationsMap.put("entityHint",EntityHint.class);
        annotationsMap.put("queryHint",QueryHint.class);
        // @Basic fills the "persistent" role that @Persistent fills in the JDO map.
        annotationsMap.put("persistent",Basic.class);
        annotationsMap.put("entityHints",EntityHints.class);
        return annotationsMap;
    }
}
