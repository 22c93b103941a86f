package Collaboration;

import IdlStubs.ICollaborationStatePOA;

/** The CORBA servant of a CollaborationState (IdlCache). */
public class IdlCollaborationState extends ICollaborationStatePOA {

	private CollaborationState state;

	public IdlCollaborationState(CollaborationState state) {
		this.state = state;
	}
}
