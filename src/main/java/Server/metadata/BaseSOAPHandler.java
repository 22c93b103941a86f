package Server.metadata;

import PrineVel.CxContext;

/** Base of the server's SOAP handlers: traces under the handler's own trace subsystem. */
public class BaseSOAPHandler {

	private String traceSubsystem;

	public BaseSOAPHandler(String traceSubsystem) {
		this.traceSubsystem = traceSubsystem;
	}

	protected void trace(int level, String text) {
		if (CxContext.trace.getMyTraceObject(traceSubsystem).isEnabled(level))
			CxContext.trace.write(level, traceSubsystem, text);
	}
}
