/*
 * A plain record that FlowExecContext stacks; all fields are public, so any holder may read or
 * change them.
 */
package PrineVel;

/** The execution status of one component in a flow (FlowExecContext). */
public class FlowExecStatus {

	public String componentName;
	public long componentStartExecDateTime;
	public String componentType;
	public String initiator;
	public String relParticipantName;

	public FlowExecStatus(String componentName, String componentType, String initiator, String relParticipantName) {
		this.componentName = componentName;
		// Stamped in epoch milliseconds when the status is built, not when it is pushed.
		this.componentStartExecDateTime = System.currentTimeMillis();
		this.componentType = componentType;
		this.initiator = initiator;
		this.relParticipantName = relParticipantName;
	}
}
