package Server.RepositoryServices;

import java.util.Vector;

/** A DLM method in the repository, with its in and out parameter references. */
public class ReposDLMMethod {

	String methodName;
	Vector inParms = new Vector();
	Vector outParms = new Vector();

	public ReposDLMMethod(String methodName) {
		this.methodName = methodName;
	}

	public ReposDLMParmReference createEmptyParmRef(String parmName, int seqNo, int parmUsage) {
		return new ReposDLMParmReference(parmName, seqNo, parmUsage);
	}

	public void addInParmReference(ReposDLMParmReference parmRef) {
		inParms.addElement(parmRef);
	}

	public void addOutParmReference(ReposDLMParmReference parmRef) {
		outParms.addElement(parmRef);
	}
}
