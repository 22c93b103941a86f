package PrineVel.Tracing;

import PrineVel.CxContext;
import PrineVel.Exceptions.InterchangeExceptions;

import java.util.Hashtable;

/**
 * The business object flow trace (CxContext.flowTrace): a flow trace level, 0 (off) to 5, per
 * business object name; 0 for a name that has none.
 */
public class FlowTrace {

	private Hashtable levels = new Hashtable();

	public int getBusObjFlowTraceLevel(String busObjName) throws InterchangeExceptions {
		Integer level = (Integer) levels.get(busObjName);
		return level == null ? 0 : level.intValue();
	}

	public void setBusObjFlowTraceLevel(String busObjName, int flowTraceLevel) throws InterchangeExceptions {
		if (flowTraceLevel < 0 || flowTraceLevel > 5)
			throw new InterchangeExceptions(CxContext.msgs.generateMsg(1010, 6, busObjName, String.valueOf(flowTraceLevel)));
		levels.put(busObjName, Integer.valueOf(flowTraceLevel));
	}
}
