package Collaboration;

import IdlStubs.ICollaborationPOA;

/** The CORBA servant of a CollaborationManager (IdlCache). */
public class IdlCollaboration extends ICollaborationPOA {

	private CollaborationManager manager;

	public IdlCollaboration(CollaborationManager manager) {
		this.manager = manager;
	}
}
