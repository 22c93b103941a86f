/*
 * CORBA servant for flow tracing, created lazily once under the class lock and then cached. Level
 * get and set calls pass straight to CxContext.flowTrace, converting InterchangeExceptions into
 * ICwServerException. IgetAllFlowExecStatusesArray takes a snapshot of the CxContext flow context
 * table as IDL structs: one struct per context that has a status stack, holding that stack's
 * non-null entries with null strings replaced by empty ones.
 */
package PrineVel;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.Exceptions.InterchangeExceptions;

import IdlStubs.ICwServerException;
import IdlStubs.ICxFlowTracing;
import IdlStubs.ICxFlowTracingHelper;
import IdlStubs.ICxFlowTracingPOA;
import IdlStubs.IflowExecContextStruct;
import IdlStubs.IflowExecStatusStruct;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class IdlFlowTrace extends ICxFlowTracingPOA	{
    	private static final String copyright = "(C) Copyright Sample Vendor 1997, 2003.";

    	private static ICxFlowTracing iFlowTrace = null;

	/**
	 * Synchronization ensures that concurrent first calls register only one servant with the root
	 * POA.
	 */
	public static synchronized ICxFlowTracing IgetFlowTrace()
		throws ServantNotActive, WrongPolicy {
	
		if (iFlowTrace == null)	{
			IdlFlowTrace iFlowTraceServant = new IdlFlowTrace();
			org.omg.CORBA.Object obj = CxCorbaConfig.getRootPOA().servant_to_reference(iFlowTraceServant);
			iFlowTrace = ICxFlowTracingHelper.narrow(obj);
		}
		return iFlowTrace;
	}

	final public int IgetBusObjFlowTraceLevel(String busObjName)
		throws ICwServerException{
		int level = 0;
		try{
			level = CxContext.flowTrace.getBusObjFlowTraceLevel(busObjName);
		}catch (InterchangeExceptions cxe){
			throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
		}
		return level;
	}
	
	final public void IsetBusObjFlowTraceLevel(String busObjName, int flowTraceLevel)
		throws ICwServerException{
		try{
			CxContext.flowTrace.setBusObjFlowTraceLevel(busObjName, flowTraceLevel);
		}catch (InterchangeExceptions cxe){
			throw new ICwServerException(cxe.getMessage(), 0, 0, 0);
		}
	}
	
	/**
	 * Each context is handled in two passes: non-null statuses are first gathered into a Vector so
	 * the IDL array can be sized exactly, then copied field by field.
	 */
	final public IflowExecContextStruct[] IgetAllFlowExecStatusesArray() throws ICwServerException{
		
		FlowExecContext flowContext = null;
		FlowExecStatus flowExecStatus;
		IflowExecContextStruct flowExecContextStruct = null;
		
		Vector veclflowExecContextStruct = new Vector();
		
		// The unchecked cast means any element that is not a FlowExecContext throws
		// ClassCastException during iteration.
		Collection <FlowExecContext> agtOrBusObjCol = (Collection<FlowExecContext>) CxContext.getFlowContextTable();
		
		for (FlowExecContext ci : agtOrBusObjCol){
			flowContext = ci;
			Enumeration fesElems = flowContext.getFlowStatusStackElems();
			// A context without a status stack is left out entirely. A context whose stack holds
			// only nulls still appears, with a zero-length table.
			if (fesElems == null)
				continue;
			flowExecContextStruct = new IflowExecContextStruct();
							
			flowExecContextStruct.objectEventId = flowContext.getObjectEventId();
         		// The same null-to-empty substitution is used for the status fields below, since a
         		// null string cannot be marshalled.
         		if (flowExecContextStruct.objectEventId == null)
          			flowExecContextStruct.objectEventId = "";
			Vector vcfesElems = new Vector();

			while (fesElems.hasMoreElements()) {
				flowExecStatus = (FlowExecStatus) fesElems.nextElement();
				if (flowExecStatus != null){
					vcfesElems.addElement(flowExecStatus);
				}
			}
             
			flowExecContextStruct.flowStatusTable = new IflowExecStatusStruct[vcfesElems.size()];
			int x = vcfesElems.size();
			for (int i = 0; i < x; i++){
				FlowExecStatus fs = (FlowExecStatus)vcfesElems.elementAt(i);
				flowExecContextStruct.flowStatusTable[i] = new IflowExecStatusStruct();
				// This is a horrible kludge. If any of the below is null, the assignment creates
				// a null object reference, not a string. Place an empty string in so that it works.
				String componentName = fs.componentName;
				if (componentName == null)
					componentName = "";
				flowExecContextStruct.flowStatusTable[i].componentName = componentName;
				
				// Unlike the string fields, the start time is copied as is.
				flowExecContextStruct.flowStatusTable[i].componentStartExecDateTime = 
					fs.componentStartExecDateTime;
				
				String componentType = fs.componentType;
				if (componentType == null)
					componentType = "";
				flowExecContextStruct.flowStatusTable[i].componentType = componentType;
					
				String initiator = fs.initiator;
				if (initiator == null)
					initiator = "";
				flowExecContextStruct.flowStatusTable[i].initiator = initiator;
					
				String relParticipantName = fs.relParticipantName;
				if (relParticipantName == null)
					relParticipantName = "";
				flowExecContextStruct.flowStatusTable[i].relParticipantName = relParticipantName;
			}
			veclflowExecContextStruct.addElement(flowExecContextStruct);
			flowExecContextStruct = null;
		}

		// copyInto keeps the table's iteration order. An empty table, or one where no context has
		// a stack, yields a zero-length array, never null.
		IflowExecContextStruct[] aFlowExecContextStruct = new IflowExecContextStruct[veclflowExecContextStruct.size()];
		veclflowExecContextStruct.copyInto(aFlowExecContextStruct);
		
		return aFlowExecContextStruct;
	}	
}
