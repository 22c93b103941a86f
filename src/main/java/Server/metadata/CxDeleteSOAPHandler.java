/*
 * Handles a repository delete SOAP request. handleSOAPRequest reads flag elements from the
 * request, then takes one of two paths. It either drops the whole repository and clears the
 * recovery-mode config subsystem, or it passes the artifact elements, with the force and deep
 * flags, to CxReposDeleteUtil. Failures are not thrown back to the caller. Each one is written
 * into the response document by appendErrorToResponse.
 */
package Server.metadata;

import PrineVel.CxContext;
import PrineVel.Exceptions.DeployHaltException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.SOAPServices.CxSOAPHandler;
import PrineVel.metadata.client.NodeWriter;
import PrineVel.metadata.client.ReposAPIConstants;

import Server.RepositoryServices.RepositoryEntity;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This handles repository delete requests.
 */
public class CxDeleteSOAPHandler extends BaseSOAPHandler
                              implements CxSOAPHandler, ReposAPIConstants
{

	final static private String copyright = "(C) Copyright Sample Vendor 1997, 2003.";
	public static final String CONFIG_FILE_RECOVERY_MODE = "RECOVERY_MODE";

	private static final String TRACE_SUBSYSTEM = "REPOS_DELETE_HANDLER";

        public CxDeleteSOAPHandler() 
        {
           super(TRACE_SUBSYSTEM);
        }             

	public void handleSOAPRequest(Node element, Node document)
	{
		   // parse the request XML
		    Element elem = (Element) element;

		    NodeList forceElems =  elem.getElementsByTagName("force");
		    boolean force = false;
		    // The flag is set by the mere presence of a "force" element anywhere below the
		    // request, at any depth. Its text and attributes are ignored.
		    if (forceElems.getLength() > 0) {
		    	force = true; 
		    }

		    boolean deep = false;
		    NodeList deepElems = elem.getElementsByTagName("deep");
		    if (deepElems.getLength() > 0) {
		    	deep = true;
		   }
		    boolean dropRepos = false;
		    {
			    NodeList dropReposElems = elem.getElementsByTagName("dropRepos");			    
			    if (dropReposElems.getLength() > 0){ 
			    	dropRepos = true;
			   }
		    }		    
		    // the repository is dropped only when no artifacts are given;
		    // otherwise the artifacts are deleted
		    NodeList artifactObjectList = elem.getElementsByTagName("artifact");		
		    // The drop happens only when dropRepos is present and there are zero artifact
		    // elements. For example, dropRepos with two artifacts deletes just those two and
		    // leaves the repository in place.
		    if(artifactObjectList.getLength() == 0 && dropRepos)
		    { // drop the entire repository
		    	
		    	try 
		    	{
					dropRepository();					
					// clear the recovery mode config flag
					CxContext.config.removeSubsystem(CONFIG_FILE_RECOVERY_MODE);
					// The config is updated only after dropRepository returns normally. If the
					// drop throws, the recovery-mode subsystem is not removed.
					CxContext.config.update();	
				} 
		    	catch (RepositoryException e) 
		    	{
					// Drop failures are reported with name "EmptyRepos" and with "None" as type
					// and version, using the message number from the exception object.
					appendErrorToResponse(document, "EmptyRepos","None", "None",e.getExceptionObject().getMsgNumber() ,e.toString());
				} catch (InterchangeExceptions ex) {
					appendErrorToResponse(document, "EmptyRepos","None", "None",ex.getExceptionObject().getMsgNumber() ,ex.toString());
				}
		    }
		    else
		    {
			    // delete the artifacts
			    CxReposDeleteUtil delUtil = new CxReposDeleteUtil();			    
			    try {
					delUtil.delete(artifactObjectList, force, deep);			    
			    } catch (DeployHaltException e) {
			    	// A halt is traced at level 5 and logged, then reported with its own error
			    	// code under the "delete" operation name.
			    	trace(5, e.getMessage());
					CxContext.log.logMsg(e.getMessage());
					appendErrorToResponse(document, "Server", getOperation(),
							"0", e.getErrorCode(), e.getMessage());         
			    }
			    catch (Exception e) {
			    	// Any other failure during artifact deletion gets the fixed code 2806 and the
			    	// exception's toString as its description.
			    	trace(5, e.toString());
					CxContext.log.logMsg(e.toString());
					appendErrorToResponse(document, "Server", getOperation(),
							"0", 2806, e.toString());         
			    }
		    }        
	}

	private void dropRepository() throws RepositoryException
	{
		RepositoryEntity repositoryEntity = new RepositoryEntity();		
		try {
			repositoryEntity.deleteRepository();
		} catch (RepositoryException e) {
			throw e;
		}		
	}
	
	public String getModule()
	{
		return "delete";
	}
	
	public String getOperation()
	{
		return "delete";
	}

	public String getSubOperation() 
	{
		return null;
	}
	
	
	/**
	 * Modify the SOAP response document to indicate an error.
	 * This is done in the handler as we may be sending back several 
	 * errors.
	 */
	private void appendErrorToResponse(Node response, String name, String type, String version, int code, String description)
	{
	    
	    NodeWriter ba = new NodeWriter();
	    // The error element is placed under the first SOAP-ENV:envelope element of the response's
	    // owner document. Each call adds a new error element, so several failures in one request
	    // yield several errors.
	    Node error_node = ba.createElement(response.getOwnerDocument().getElementsByTagName("SOAP-ENV:envelope").item(0), "error");
	    // Create artifact
	    Element artifact_node = ba.createElement(error_node, "artifact");
	    // Create artifact name
	    artifact_node.setAttribute("name",name);
	    // create artifact type
	    artifact_node.setAttribute("type",type);
	    // create artifact version
	    artifact_node.setAttribute("version",version);
	    error_node.appendChild(artifact_node);
	    // create error code
	    ba.createElement(error_node, "code", Integer.toString(code));
	    // description
	    ba.createElement(error_node, "description", description);
	}	




}
