package Server.RepositoryServices;

/** A parameter of a DLM method in the repository: name, sequence number, usage and object type. */
public class ReposDLMParmReference {

	String parmName;
	int seqNo;
	int parmUsage;
	boolean isBOArray;
	String parmObjType;
	String versionReq;
	int parmStatus;

	ReposDLMParmReference(String parmName, int seqNo, int parmUsage) {
		this.parmName = parmName;
		this.seqNo = seqNo;
		this.parmUsage = parmUsage;
	}

	public void setIsBOArray(boolean isBOArray) {
		this.isBOArray = isBOArray;
	}

	public void setParmObjType(String parmObjType) {
		this.parmObjType = parmObjType;
	}

	public void setVersionReq(String versionReq) {
		this.versionReq = versionReq;
	}

	public void setParmStatus(int parmStatus) {
		this.parmStatus = parmStatus;
	}
}
