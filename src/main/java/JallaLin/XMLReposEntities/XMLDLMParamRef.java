/*
 * Collects one parameter-reference element's attributes and properties as strings, then on close
 * builds a parameter reference on the delegate method and files it as an input or output
 * parameter. setAttribute and setProperty fill the fields while parsing, close converts and hands
 * them over, and reset clears them so the instance can take the next element.
 */
package JallaLin.XMLReposEntities;

import PrineVel.Exceptions.InterchangeExceptions;

import Server.RepositoryServices.ReposDLMMethod;
import Server.RepositoryServices.ReposDLMParmReference;

import JallaLin.XMLBaseProcessor;

public class XMLDLMParamRef extends XMLBaseProcessor {
    private static final String copyright = "(C) Copyright IBM Corporation 1997, 2003.";
    private static final String ATTRIBUTE_METHOD_NAME = "MethodName";
    private static final String ATTRIBUTE_DLM_PARM_NAME = "DLMParmName";
    private static final String PROPERTY_SEQ_NO = "SeqNo";
    private static final String PROPERTY_PARM_USAGE = "ParmUsage";
    private static final String PROPERTY_PARM_OBJ_TYPE = "ParmObjType";
    private static final String PROPERTY_PARM_VERSION_REQ = "ParmVersionReq";
    private static final String PROPERTY_PARM_STATUS = "ParmStatus";
    private static final String PROPERTY_ATTRIBUTE_IS_BO_ARRAY = "IsBOArray";

    private static final String[] PROPERTY_TAG_NAMES = {
            PROPERTY_SEQ_NO, PROPERTY_PARM_USAGE, PROPERTY_PARM_OBJ_TYPE,
            PROPERTY_PARM_VERSION_REQ, PROPERTY_PARM_STATUS };

    private static final String[] PROPERTY_ATTRIBUTE_TAG_NAMES = {
            PROPERTY_ATTRIBUTE_IS_BO_ARRAY };

    /**
     * Each field stays null until its attribute or property arrives, and close reads them all
     * together.
     */
    private String m_methodName;
    private String m_dlmParmName;
    private String m_seqNo;
    private String m_parmUsage;
    private String m_parmObjType;
    private String m_parmVersionReq;
    private String m_parmStatus;
    private String m_isBOArray;

    public XMLDLMParamRef() {
        super(null, PROPERTY_TAG_NAMES, PROPERTY_ATTRIBUTE_TAG_NAMES);
    }

    /**
     * Must run between elements, because setProperty passes each field's old value to append;
     * leftover values from the previous element would otherwise be handed on again.
     */
    public void reset() {
        m_methodName = null;
        m_dlmParmName = null;
        m_seqNo = null;
        m_parmUsage = null;
        m_parmObjType = null;
        m_parmVersionReq = null;
        m_parmStatus = null;
        m_isBOArray = null;
    }

    /**
     * Names other than MethodName and DLMParmName are ignored without error, and close never reads
     * m_methodName.
     */
    public void setAttribute(String attrName, String attrValue)
            throws InterchangeExceptions {
        if (ATTRIBUTE_METHOD_NAME.equals(attrName)) {
            m_methodName = attrValue;
        } else if (ATTRIBUTE_DLM_PARM_NAME.equals(attrName)) {
            m_dlmParmName = attrValue;
        }
    }

    /**
     * IsBOArray is matched here as a property even though it is listed among the attribute tag
     * names; any other name is ignored.
     */
    public void setProperty(String propname, String propValue)
            throws InterchangeExceptions {
        if (PROPERTY_SEQ_NO.equals(propname))
            m_seqNo = append(m_seqNo, propValue);
        else if (PROPERTY_PARM_USAGE.equals(propname))
            m_parmUsage = append(m_parmUsage, propValue);
        else if (PROPERTY_PARM_OBJ_TYPE.equals(propname))
            m_parmObjType = append(m_parmObjType, propValue);
        else if (PROPERTY_PARM_VERSION_REQ.equals(propname))
            m_parmVersionReq = append(m_parmVersionReq, propValue);
        else if (PROPERTY_PARM_STATUS.equals(propname))
            m_parmStatus = append(m_parmStatus, propValue);
        else if (PROPERTY_ATTRIBUTE_IS_BO_ARRAY.equals(propname)) {
            m_isBOArray = append(m_isBOArray, propValue);
        }
    }

    public void close() throws InterchangeExceptions {
        // The cast throws ClassCastException if the delegate is not a ReposDLMMethod; with no
        // delegate, close does nothing and the collected values are dropped.
        ReposDLMMethod delegate = (ReposDLMMethod) super.getDelegate();
        if (delegate != null) {
            int parmUsage = parseSafeInt(m_parmUsage);
            // keep only the first line of the value
            int nlIndex = m_seqNo == null ? -1 : m_seqNo.indexOf("\n");
            if (nlIndex != -1) {
                m_seqNo = m_seqNo.substring(0, nlIndex);
            }
            // now that the parmUsage is known, create the ReposDLMParmReference;
            // it is added to the ReposDLMMethod below
            ReposDLMParmReference dlmParmRef =
            delegate.createEmptyParmRef(m_dlmParmName, parseSafeInt(m_seqNo),
                    parmUsage);
            // ensure value does not contain newline
            nlIndex = m_parmObjType == null ? -1 : m_parmObjType.indexOf("\n");
            // Only the sequence number and object type are cut at the first newline, so "3\n  "
            // becomes "3"; version and status are used as collected.
            if (nlIndex != -1) {
                m_parmObjType = m_parmObjType.substring(0, nlIndex);
            }
            // Only the exact string Yes sets the flag; null, yes, or Yes followed by whitespace
            // all give false.
            dlmParmRef.setIsBOArray("Yes".equals(m_isBOArray));
            dlmParmRef.setParmObjType(m_parmObjType);
            dlmParmRef.setVersionReq(m_parmVersionReq);
            dlmParmRef.setParmStatus(parseSafeInt(m_parmStatus));
            // A usage of 1 marks an input parameter, and any other value, such as 0 or 2, is added
            // as an output parameter.
            if (parmUsage == 1) {
                delegate.addInParmReference(dlmParmRef);
            } else {
                delegate.addOutParmReference(dlmParmRef);
            }
        }
    }
}
