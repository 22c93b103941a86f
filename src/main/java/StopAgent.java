/*
 * Shuts down a connector agent named by -a. With -c controller, compared ignoring case, getServer
 * asks the server engine for the agent's connector and its agent handle, and main calls Iterminate
 * on that handle. Otherwise getAgent binds directly to the agent and main calls
 * IshutdownImmediate. The helpers pass their handles to main through the static fields connAgent
 * and ieAgent, which must be set before main uses them. Each path makes up to three attempts, and
 * the process exits 0 whatever the outcome.
 */
import PrineVel.CorbaServices.CxCorbaConfig;

import IdlStubs.IConnAgent;
import IdlStubs.IConnectorAgent;
import IdlStubs.IConnectorOperations;
import IdlStubs.ICwServerNullException;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IReposSession;

import java.util.Date;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;

public class StopAgent
{
    private static final String copyright = 
	"\n\nLicensed Materials - Property of Example Vendor\n5724-C10, 5724-E30, 5724-D17\n(C) Copyright Example Vendor 1997, 2003. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    static IConnAgent ieAgent = null;
	static IConnectorAgent connAgent= null;
    static IReposSession reposSession = null;
    static String serverName = null;
    static String agentName = null;
	static String componentName = null; //used to tell for which agent or ICS, it is running for.
	static ORB orb=null;

   private static void usage()
    {
        System.out.println(System.getProperty("line.separator") + 
		"Usage: StopAgent -aagentName -sserverName -cComponent");
    }

    public static void main(String args[])
    {
	if (args.length < 1)
	{
	    StopAgent.usage();
	    System.exit(1);
	}

	for (int i = 0; i < args.length; ++i)
	{
	    if (args[i].charAt(0) == '-')
	    {
		switch (args[i].charAt(1))
		{
		case 's' : 
		    serverName = args[i].substring(2);
		    break;
		case 'a' : 
		    agentName = args[i].substring(2);
		    break;
		case 'c' : 
		    componentName = args[i].substring(2);
		    break;
		  
		    default : StopAgent.usage();
			      System.exit(1);
		}
	    }
	}

    boolean connected = false;
	int count;
	
	if((componentName!=null)&&(componentName.equalsIgnoreCase("controller")))
	{
	    if (connAgent == null)
		{
		    count=0;
		    // Retries only while getServer reports false, up to three times; any exception from an
		    // attempt is swallowed and counts as one attempt.
		    while ((connected==false)&& (count < 3))
			{
			    try
				{
				    count++;
				    connected = getServer();//check for ics existence.
				    // connected is already true here, so an exception from Iterminate ends the loop
				    // instead of causing a retry.
				    if(connected)
					{
					    System.out.println( "ICS is shutting down the running agent :" + agentName);
					    connAgent.Iterminate();
					}
				}
			    catch (Exception e)
				{

				}
			} // end of while
		}
		else
		{  try
			{
				System.out.println( "ICS is shutting down the running agent :" + agentName);
				// Only NO_IMPLEMENT and TRANSIENT are ignored here; any other exception propagates
				// out of main.
				connAgent.Iterminate();
			}  
			catch(NO_IMPLEMENT e){
			}
			catch(TRANSIENT e){
			}
		}
	}
	else
	{
    if (ieAgent == null)
	{
	    count=0;
	    // Same three-attempt loop as the controller path, but it binds straight to the agent
	    // process.
	    while ((connected==false)&& (count < 3))
	    {
		try
		{
		    count++;
		    connected = getAgent();
		    if(connected)
		    {
			System.out.println( "Shutting down the running agent :" + agentName);
			ieAgent.IshutdownImmediate();
		    }
		}
		catch (Exception e)
		{

		}
	    } // end of while
	}
	else
	{ 
		try{ // if some node is not running then no implementation exception for ics is coming.
	    System.out.println( "Shutting down the running agent :" + agentName);
	    ieAgent.IshutdownImmediate();
		}
		catch(NO_IMPLEMENT e){
		}
		catch(TRANSIENT e){
		}
	}
	}
    // The exit status does not reflect whether the shutdown succeeded.
    System.exit(0);
    }

    static boolean getAgent()
    {
		boolean connected = false;
		String args[] = null;

		try
		{
			// The ORB is set up again on every attempt, with null arguments.
			CxCorbaConfig.setOrb(null, args);

			// The bind name joins the server, the agent and a fixed suffix, so -sServ -aFoo binds
			// ServFooAgent; the reference is kept in ieAgent for main.
			ieAgent = (IConnAgent)CxCorbaConfig.cxBind((serverName + agentName + "Agent"), IdlStubs.IConnAgentHelper.class);
			connected = true;
			System.out.println("Connected to Agent " + agentName);
		}
		catch (SystemException sysE)
		{

			// Only CORBA SystemException is caught, so the attempt reports false; other exceptions
			// reach the retry loop in main.
			System.out.println(sysE.toString());
			System.out.println("No response from agent " + serverName + agentName + ". It is probably not running yet.");
		}

		return connected;
    }

	
	
	/*
	**Looks up the connector agent handle for agentName through the server
	**engine and stores it in connAgent.
	*/	
	public static boolean getServer()
	{
		String args[] = null;
		boolean connected=false;

		try
		{
			//Initialize orb - Does the client initialization of Request Broker 
			//Environment, giving it its context information 
			CxCorbaConfig.setOrb(null, args);
				
			//Connect started engine with the ORB instance 
			IEngine ieServerEngine = (IEngine)CxCorbaConfig.cxBind
						(serverName, IdlStubs.IEngineHelper.class);

			// The engine is looked up by the agent name; a null result leaves connected false.
			IConnectorOperations ieServerConnOps = ieServerEngine.IgetConnector(agentName);

			if(ieServerConnOps!=null)
			{
				// Stored in the static field so main can call Iterminate on it.
				connAgent = ieServerConnOps.IgetConnectorAgent();
				if(connAgent!=null)
				{
					connected=true;
					System.out.println(new Date().toString()+" Connected to Interchange Server : "+serverName);
				}
				else
				{	
					connected=false;
					System.out.println(new Date().toString()+"Controller cannot get IConnectorAgent IDL interface handle for agent "+agentName);
				}
			}
			else
			{
				connected=false;
				System.out.println(new Date().toString()+" ICS cannot get ConnectorAgent for agent "+agentName);
			}
		}
		catch (ICxServerError e)
		{
			e.printStackTrace();
			connected=false;
		}
		catch(NO_IMPLEMENT imp)
		{
			imp.printStackTrace();
			connected=false;
		}
		catch(ICwServerNullException ex)
		{
			ex.printStackTrace();
			connected=false;
		}
		
		return connected; 	

	}
}
