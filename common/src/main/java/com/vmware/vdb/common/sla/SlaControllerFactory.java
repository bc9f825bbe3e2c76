package com.vmware.vdb.common.sla;

import com.vmware.vdb.common.model.PersistenceModelFactory;
import com.vmware.vdb.common.model.PropertyFactory;
import com.vmware.vdb.common.sla.impl.SlaController;

/**
 * Creates the controllers that compile requirements into SLAs.
 */
public class SlaControllerFactory {

    private final PropertyFactory propertyFactory;

    public SlaControllerFactory() {
        this(new PersistenceModelFactory());
    }

    public SlaControllerFactory(PersistenceModelFactory modelFactory) {
        this.propertyFactory = new PropertyFactory(modelFactory);
    }

    public SlaController newEntitySlaController() {
        return new SlaController(propertyFactory, null);
    }

    /**
     * @return a controller whose SLA starts from the SLA of the entity controller
     */
    public SlaController newQuerySlaController(SlaController entitySlaController) {
        return newQuerySlaController(entitySlaController.compile());
    }

    /**
     * @return a controller whose SLA starts from the entity SLA
     */
    public SlaController newQuerySlaController(Sla entitySla) {
        return new SlaController(propertyFactory, entitySla);
    }
}
