/*
 * Holds the state, DAO and metadata module references for the user-behaviour feature in one
 * eagerly created singleton that other classes reach through getInstance. The setters inject the
 * three modules, and activate then registers the ResourceRef and StoreappRef entity classes with
 * the DAO module and registers the RefStatistics routine by class name under the key
 * REFSTATISTICS.
 */
package quararix.userbehavior;

import org.apache.log4j.Logger;

import quararix.framework.IModule;
import quararix.metadata.IMetadataModule;
import quararix.repository.IDAOModule;
import quararix.scheduletask.routine.impl.RoutineRegistry;
import quararix.state.IStateModule;
import quararix.userbehavior.repository.ResourceRef;
import quararix.userbehavior.repository.StoreappRef;
import quararix.userbehavior.scheduletask.RefStatistics;

public class UserBehaviorModule implements IModule {

	private static final Logger LOG = Logger.getLogger(UserBehaviorModule.class);
	
	private IStateModule stateModule;
	private IDAOModule daoModule;
	private IMetadataModule metadataModule;
	
	private static UserBehaviorModule instance = new UserBehaviorModule();
	
	/**
	 * Dereferences daoModule, so setDaoModule must have run first or this throws
	 * NullPointerException.
	 */
	public void activate() {
		
		daoModule.addPOJOClass(ResourceRef.class);
		daoModule.addPOJOClass(StoreappRef.class);
		
		RoutineRegistry.getInstance().registerRoutine("REFSTATISTICS", RefStatistics.class.getName());
	}

	public static UserBehaviorModule getInstance() {
		
		return instance;
	}

	public IStateModule getStateModule() {
		return stateModule;
	}

	public IDAOModule getDaoModule() {
		return daoModule;
	}
	
	public IMetadataModule getMetadataModule() {
		return metadataModule;
	}

	public void setMetadataModule(IMetadataModule metadataModule) {
		this.metadataModule = metadataModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}
	

}
