/*
 * Turns an IdlCache component type code into a live CORBA object reference: IdlCache calls
 * createAndRegister on a cache miss and stores whatever it returns under the type and name key.
 * Each case wraps the caller's subComp in the matching servant class, hands that servant to the
 * root POA from CxCorbaConfig through servant_to_reference, and narrows the result with the
 * matching stub helper.
 */
package PrineVel.CorbaServices;

import Collaboration.CollaborationManager;
import Collaboration.CollaborationState;
import Collaboration.IdlCollaboration;
import Collaboration.IdlCollaborationState;

import Connector.BusObjManager;
import Connector.ConnStatistics;
import Connector.IdlBusObjManager;
import Connector.IdlConnStatistics;
import Connector.IdlConnStatus;
import Connector.IdlControllerWrapper;

import PrineVel.Connectors.ConnStatus;
import PrineVel.CxContext;
import PrineVel.IdlBOFormatter;
import PrineVel.Messaging.IIOP.IDLController;

import IdlStubs.IBOFormatterHelper;
import IdlStubs.ICollaborationHelper;
import IdlStubs.ICollaborationStateHelper;
import IdlStubs.IConnStatisticsHelper;
import IdlStubs.IConnStatusHelper;
import IdlStubs.IConnectorHelper;
import IdlStubs.IControllerWrapperHelper;
import IdlStubs.ISubmissionHelper;

import Server.SubmissionServices.IdlSubmission;
import Server.SubmissionServices.SubmissionManager;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/*
 * Creates the IDL servant for a component type, registers it with the
 * root POA and returns the narrowed object reference.
 */
class IdlComponentFactory {

    static Object createAndRegister(int type, Object subComp)
	    	throws ServantNotActive, WrongPolicy {
	// The case labels are IdlCache's type constants. A subComp of the wrong class for its type
	// fails its cast with a ClassCastException before anything is registered.
	switch (type) {
	    case IdlCache.ISUBMISSION :		// Connecting to SubmissionManager
	        // ServantNotActive and WrongPolicy from servant_to_reference are not caught here; they
	        // pass through IdlCache to the original caller, and nothing is cached for that key.
	        return ISubmissionHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(new IdlSubmission(
			    (SubmissionManager) subComp)));

	    case IdlCache.ICONN :
	    {
		IdlBusObjManager manager = new IdlBusObjManager((BusObjManager) subComp);
		return IConnectorHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(manager));
	    }

	    case IdlCache.ICONN_C_STATUS :
		return IConnStatusHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(
			new IdlConnStatus((ConnStatus) subComp)));

	    case IdlCache.ICONN_C_STATISTICS :
	    {
		IdlConnStatistics statistics = new IdlConnStatistics((ConnStatistics) subComp);
		return IConnStatisticsHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(statistics));
	    }

	    case IdlCache.ICONN_CTRL :
	    {
		IdlControllerWrapper wrapper = new IdlControllerWrapper((IDLController) subComp);
		return IControllerWrapperHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(wrapper));
	    }

	    case IdlCache.ICOLLAB :
	    {
		IdlCollaboration collaboration = new IdlCollaboration((CollaborationManager) subComp);
		return ICollaborationHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(collaboration));
	    }

	    case IdlCache.ICOLLAB_ST :
	    {
		IdlCollaborationState state = new IdlCollaborationState((CollaborationState) subComp);
		return ICollaborationStateHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(state));
	    }

	    case IdlCache.IBO_FORMATTER :
	    {
		// This case alone builds its servant without subComp, so callers may pass null for this
		// type.
		IdlBOFormatter formatter = new IdlBOFormatter();
		return IBOFormatterHelper.narrow((CxCorbaConfig.getRootPOA()).servant_to_reference(formatter));
	    }

	    default :
		// An unknown type yields null. IdlCache then stores null, which its own null check treats
		// as a miss, so the next lookup with the same key calls this factory again.
		CxContext.log.logMsg("Invalid type: " + type);
		return null;
	}
    }

}
