package PrineVel;

import java.util.Enumeration;
import java.util.Stack;

/**
 * The flow of one object event (CxContext.getFlowContextTable()): a stack of the statuses of the
 * components it runs through, the innermost on top; there is none before the first push.
 */
public class FlowExecContext {

	private String objectEventId;
	private Stack flowStatusStack;

	public FlowExecContext(String objectEventId) {
		this.objectEventId = objectEventId;
	}

	public String getObjectEventId() {
		return objectEventId;
	}

	public synchronized void pushFlowStatus(FlowExecStatus status) {
		if (flowStatusStack == null)
			flowStatusStack = new Stack();
		flowStatusStack.push(status);
	}

	/** The statuses, bottom first; null before the first push. */
	public synchronized Enumeration getFlowStatusStackElems() {
		return flowStatusStack == null ? null : flowStatusStack.elements();
	}
}
