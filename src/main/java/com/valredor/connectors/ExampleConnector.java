package com.valredor.connectors;

import JalvoDor.JavaConnectorUtil;
import JalvoDor.VerbHandler;

import PrineVel.BusinessObjectInterface;

/**
 * The example connector (README): Create gives each unset attribute its default when the agent's
 * UseDefaults property is true, checks the values and sends the object back (status 1); Delete
 * is logged and acknowledged (status 0); another verb fails (-1).
 */
public class ExampleConnector implements VerbHandler {

	public int doVerbFor(BusinessObjectInterface bo) throws Exception {
		if (bo.getVerb().equals("Create")) {
			JavaConnectorUtil.initAndValidateAttributes(bo);
			return 1;
		}
		if (bo.getVerb().equals("Delete")) {
			JavaConnectorUtil.logMsg("Deleted " + bo.getName(), JavaConnectorUtil.XRD_INFO);
			return 0;
		}
		JavaConnectorUtil.traceWrite(JavaConnectorUtil.LEVEL1, "Verb " + bo.getVerb() + " not supported");
		return -1;
	}
}
