package Server.SubmissionServices;

import IdlStubs.ISubmissionPOA;

/** The CORBA servant of a SubmissionManager (IdlCache). */
public class IdlSubmission extends ISubmissionPOA {

	private SubmissionManager manager;

	public IdlSubmission(SubmissionManager manager) {
		this.manager = manager;
	}
}
