/*
 * Compiles a persistence contract for an entity class. The class's bytecode is first enhanced with
 * JDO entity-info methods and then reloaded through a reloading class loader. Its parsed
 * properties become a list of SLA subjects: the entity subject at index 0, then one child subject
 * per named query. Each subject goes to a generator, and every ETL or WAL target it returns is
 * serialized as a resource class and compiled by recursing into compile. The entity's contract is
 * serialized last.
 */
package com.vmware.vdb.compiler.impl;

import com.vmware.vdb.common.ParseException;
import com.vmware.vdb.common.model.Dimension;
import com.vmware.vdb.common.model.PersistenceModelFactory;
import com.vmware.vdb.common.model.Property;
import com.vmware.vdb.common.sla.ClassSubjectId;
import com.vmware.vdb.common.sla.Sla;
import com.vmware.vdb.common.sla.SlaControllerFactory;
import com.vmware.vdb.common.sla.SlaException;
import com.vmware.vdb.common.sla.SlaInstructionName;
import com.vmware.vdb.common.sla.StringSubjectId;
import com.vmware.vdb.common.sla.Subject;
import com.vmware.vdb.common.sla.impl.SlaController;
import com.vmware.vdb.compiler.EntityCompiler;
import com.vmware.vdb.compiler.common.parser.PropertyParser;
import com.vmware.vdb.compiler.entity.JdoEntityInfoEnhancer;
import com.vmware.vdb.compiler.entity.ReloadingClassLoader;
import com.vmware.vdb.compiler.entity.VdoEntityProperties;
import com.vmware.vdb.compiler.exception.VdoCompilationException;
import com.vmware.vdb.compiler.instruction.Generator;
import com.vmware.vdb.compiler.instruction.GeneratorFactory;
import com.vmware.vdb.compiler.resource.impl.ContractSerializingVisitor;
import com.vmware.vdb.compiler.resource.impl.ResourceSerializingVisitor;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.NotFoundException;

import org.apache.log4j.Logger;

/**
 * Implementation of
 * {@link EntityCompiler#compile(Class)}
 */
public class EntityCompilerImpl implements EntityCompiler {
	public EntityCompilerImpl(GeneratorFactory instructionGeneratorFactory,
			PropertyParser parser, JdoEntityInfoEnhancer jdoInfoEnhancer) {
		this.instructionGeneratorFactory = instructionGeneratorFactory;
		this.parser = parser;
		this.jdoInfoEnhancer = jdoInfoEnhancer;
		// Both visitors are created once per compiler and shared by every nested compile call that
		// this instance makes for generated resource classes.
		this.resourceSerializingVisitor = new ResourceSerializingVisitor();
		this.contractSerializingVisitor = new ContractSerializingVisitor();
		this.slaControllerFactory = new SlaControllerFactory(new PersistenceModelFactory());
	}

	@Override
	public void compile(Class<?> entityClass)
			throws ParseException, SlaException, VdoCompilationException {
		log.info("Compiling persistence contract for " + entityClass.getName());

		// Enhancement runs before the reload, so the reloaded class is loaded after the rewrite.
		// The parser below still reads the original class object, while the SLA subjects identify
		// the reloaded one.
		enhanceEntity(entityClass);

		Class<?> enhancedClass = loadClass(entityClass);

		VdoEntityProperties<Property<? extends Dimension>> entityProperties
			= parser.parse(entityClass);
		List<Subject> subjects = compileSlas(enhancedClass, entityProperties);
		log.debug("SLA(s) generated: " + subjects);

		// Generated ETL and WAL resource classes are compiled recursively from here. This entity's
		// contract is serialized only after all of those nested compilations have returned.
		enhanceSlasWithInstructions(subjects);

		// Serialize the contract of the entity subject
		contractSerializingVisitor.visit(subjects.get(0));
	}

	private void enhanceEntity(Class<?> entityClass)
			throws VdoCompilationException {
		try {
			// The javassist and IO failures are all turned into one VdoCompilationException. Only
			// the original message is kept; the cause is not chained.
			jdoInfoEnhancer.enhanceJdoEntity(entityClass);
		} catch (CannotCompileException e) {
			throw createJdoEntityInfoEnhancerCompilationError(e);
		} catch (NotFoundException e) {
			throw createJdoEntityInfoEnhancerCompilationError(e);
		} catch (IOException e) {
			throw createJdoEntityInfoEnhancerCompilationError(e);
		}
	}

	/*
	 * Loads the entity class again through a reloading class loader.
	 */
	private Class<?> loadClass(Class<?> entityClass)
			throws VdoCompilationException {
		Set<Class<?>> classesToReload = new HashSet<Class<?>>();
		classesToReload.add(entityClass);
		// Only the entity class is named for reloading. The parent is the loader that loaded
		// EntityCompilerImpl.
		ReloadingClassLoader reloadingClassLoader = new ReloadingClassLoader(
				EntityCompilerImpl.class.getClassLoader(), classesToReload);
		Class<?> enhancedWithMetaEntity = null;
		try {
			enhancedWithMetaEntity = reloadingClassLoader.loadClass(
					entityClass.getName());
		} catch (ClassNotFoundException e) {
			// A missing class here surfaces as a compilation error that chains the
			// ClassNotFoundException as its cause.
			throw new VdoCompilationException("Error reloading the class", e);
		}
		return enhancedWithMetaEntity;
	}

	private VdoCompilationException createJdoEntityInfoEnhancerCompilationError(
			Throwable e) {
		return new VdoCompilationException("Error enhancing with EntityInfo methods. "
						+ e.getMessage());
	}

	private List<Subject> compileSlas(Class<?> entityType,
			VdoEntityProperties<Property<? extends Dimension>> entityProperties) {
		List<Subject> result = new LinkedList<Subject>();

		/**
		 * Entity SLA
		 */
		SlaController entitySlaController = slaControllerFactory.newEntitySlaController();
		// The entity controller is set up first because each query controller below is created
		// from it.
		entitySlaController.setRequirements(entityProperties.getEntityProperties());
		Subject entitySubject = new Subject(new ClassSubjectId(entityType));
		Sla entitySla = null;
		try {
			entitySla = entitySlaController.compile();
		} catch (SlaException e) {
			// slaCompilationFailure always throws, so a null SLA is never stored on the subject or
			// added to the result.
			slaCompilationFailure(entitySubject, e);
		}
		entitySubject.setSla(entitySla);
		result.add(entitySubject);

		/**
		 * Query SLAs
		 */
		for (Map.Entry<String, List<Property<? extends Dimension>>> entry
				: entityProperties.getQueryProperties().entrySet()) {
			String queryName = entry.getKey();
			List<Property<? extends Dimension>> queryProps = entry.getValue();

			SlaController querySlaController =
					slaControllerFactory.newQuerySlaController(entitySlaController);
			querySlaController.setRequirements(queryProps);
			// Each query subject is a child of the entity subject, identified by its query name.
			// The map's iteration order fixes the order of the subjects after index 0.
			Subject querySubject = new Subject(entitySubject,
					new StringSubjectId(queryName));
			Sla querySla = null;
			try {
				querySla = querySlaController.compile();
			} catch (SlaException e) {
				slaCompilationFailure(querySubject, e);
			}
			querySubject.setSla(querySla);
			result.add(querySubject);
		}

		return result;
	}

	private void enhanceSlasWithInstructions(List<Subject> entitySlas)
				throws ParseException, SlaException, VdoCompilationException {
		for (Subject subject : entitySlas) {
			Generator generator = instructionGeneratorFactory.newGeneratorFor(subject);
			Map<SlaInstructionName, Subject> generatorResult =
					generator.generate(subject);
			for (Map.Entry<SlaInstructionName, Subject> entry
					: generatorResult.entrySet()) {
				// Only ETL and WAL targets are serialized and compiled; any other instruction in
				// the map, such as RETRIEVE, is ignored here.
				if (SlaInstructionName.ETL.equals(entry.getKey())
						|| SlaInstructionName.WAL.equals(entry.getKey())) {

					// The cast requires the target subject's id to hold a Class. A non-Class id
					// fails with ClassCastException before anything is serialized.
					Class<?> resourceClass = (Class<?>) entry.getValue().getId().getValue();

					resourceSerializingVisitor.visit(resourceClass);

					// The generated class needs to be compiled
					compile(resourceClass);
				}
			}
		}
	}

	private void slaCompilationFailure(Subject subject,
			SlaException e) {
		// The method declares no checked exceptions, so SlaException is unchecked. The new
		// exception carries the subject and the original message but not the original exception as
		// its cause.
		throw new SlaException("vDB compilation for " + subject
				+ " failed! " + e.getMessage());
	}

	private final GeneratorFactory instructionGeneratorFactory;
	private final PropertyParser parser;
	private final JdoEntityInfoEnhancer jdoInfoEnhancer;
	private final ResourceSerializingVisitor resourceSerializingVisitor;
	private final ContractSerializingVisitor contractSerializingVisitor;
	private final SlaControllerFactory slaControllerFactory;

	/**
	 * A single static logger serves all instances.
	 */
	private static Logger log = Logger.getLogger(EntityCompilerImpl.class);
}
