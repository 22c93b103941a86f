/*
 * Checks whether connector agents respond over CORBA. main parses the flags into static fields and
 * the agent-name list. getAgents then binds to each agent in turn, optionally prints its
 * connection and application status, and releases the reference. The process exits 0 only when
 * every listed agent bound without a CORBA SystemException, and 1 otherwise. A failing agent does
 * not stop the remaining agents from being checked.
 */
import PrineVel.Connectors.ConnStatus;
import PrineVel.CorbaServices.CxCorbaConfig;

import IdlStubs.IConnAgent;
import IdlStubs.IReposSession;

import java.util.ArrayList;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.SystemException;

public class IsConnectorAgentAlive
{
    private static final String copyright = 
	"\n\nLicensed Materials - Property of Example Vendor\n5724-C10, 5724-E30, 5724-D17\n(C) Copyright Example Vendor 1997, 2003. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    static IConnAgent ieAgent = null;
    static IReposSession reposSession = null;
    static String serverName = null;
    static String agentName = null;
    static boolean agentStatus = false;
    private static ArrayList list = null;

    private static void usage()
    {
        System.out.println(System.getProperty("line.separator") + 
		"Usage: IsConnectorAgentAlive -aagentName -sserverName [-aagentName1 -aaagentName2 ... -t]");
    }

    public static void main(String args[])
    {
	// Created before parsing because each -a flag appends to it, and getAgents reads it
	// afterwards.
	list = new ArrayList();

	if (args.length < 1)
	{
	    IsConnectorAgentAlive.usage();
	    System.exit(1);
	}

	for (int i = 0; i < args.length; ++i)
	{
	    if (args[i].charAt(0) == '-')
	    {
		// The flag letter is the second character and its value is the rest of the argument, so
		// -sServ gives serverName Serv; arguments not starting with a dash are skipped.
		switch (args[i].charAt(1))
		{
		case 's' : 
		    serverName = args[i].substring(2);
		    break;
		case 't' : 
		    agentStatus = true;
		    break;
		case 'a':
		    // A bare -a adds nothing and only prints a warning, and parsing continues.
		    if (args[i].length() > 2)
			list.add(args[i].substring(2));
		    else
			System.out.println("Please check the connector agent names. Connector agent name should not be empty string.");

		    break;

		    default : IsConnectorAgentAlive.usage();
			      System.exit(1);
		}
	    }
	}

	if (getAgents())
	{
	    System.exit(0);
	}
	else
	{
	    System.exit(1);
	}
    }

    static boolean getAgents()
    {
	String args[] = null;
	// Starts true and is only cleared on failure, so with no -a names the loop never runs and the
	// result is success.
	boolean connected = true;

	int totalConnectorAgent = list.size();
	CxCorbaConfig.setOrb(null, args);

	for (int agentNo = 0; agentNo < totalConnectorAgent; agentNo ++)
	{
	    String agentName = (String)list.get(agentNo);
	    try
	    {
		// The bind name joins the server, the agent and a fixed suffix, so -sServ -aFoo binds
		// ServFooAgent.
		ieAgent = (IConnAgent)CxCorbaConfig.cxBind((serverName + agentName + "Agent"), IdlStubs.IConnAgentHelper.class);
		System.out.println("Connected to Agent " + agentName);

		if (agentStatus)
		{
		    IntHolder curConnStatusHolder = new IntHolder();
		    IntHolder curAppStatusHolder = new IntHolder();

		    // Both holders are out parameters filled by the remote call.
		    ieAgent.IgetStatus(curConnStatusHolder, curAppStatusHolder);

		    int curConnStatus = curConnStatusHolder.value;
		    int curAppStatus = curAppStatusHolder.value;

		    String curConnStatusStr = ConnStatus.getStatusString(curConnStatus);
		    String curAppStatusStr = ConnStatus.getStatusString(curAppStatus);
		    System.out.println("Conn Status Code: " + curConnStatusStr + "\n" + "App Status Code: " + curAppStatusStr);
		}
		if (ieAgent != null)
		{
		    ieAgent._release();
		    ieAgent = null;
		}
	      }
	    catch (SystemException sysE)
	    {
		connected = false;
		System.out.println(sysE.toString());
		System.out.println("No response from agent " + agentName + " " + agentName + ". It is probably not running yet.");
		System.out.println("Unable to connect to Agent " + agentName);
		if (ieAgent != null)
		{
		    ieAgent._release();
		    ieAgent = null;
		}
	    }
	      finally
	      {
		  if (ieAgent != null)
		      {
			  ieAgent._release();
			  ieAgent = null;
		      }
	      }
	}
	return connected;
    }
}
