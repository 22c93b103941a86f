/*
 * Checks whether a server engine is up. main parses -s, -u, -p and -q into static fields. initOrb
 * then binds to the engine by name, opens a repository session with the credentials, asks the
 * engine whether it is up and releases the session. The exit code is 0 when initOrb returns true
 * and 1 otherwise, including when an exception escapes it.
 */
import PrineVel.CorbaServices.CxCorbaConfig;

import IdlStubs.ICwServerNullException;
import IdlStubs.ICxServerError;
import IdlStubs.IEngine;
import IdlStubs.IReposSession;

import org.omg.CORBA.SystemException;

public class IsServerAlive
{
    private static final String copyright = 
	"\n\nLicensed Materials - Property of Example Vendor\n5724-C10, 5724-E30, 5724-D17\n(C) Copyright Example Vendor 1997, 2003. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    static IEngine ieServerEngine = null;
    static IReposSession reposSession = null;
    static String serverName = null;
    /**
     * Defaults used when -u or -p is not given.
     */
    static String userName = "admin";
    static String password = "null";
    static boolean quickMode = false;

    private static void usage()
    {
        System.out.println(System.getProperty("line.separator") + 
		"Usage: IsServerAlive -sserverName [-uUsername -pPassword]");
    }

    public static void main(String args[])
    {
	if (args.length < 1)
	{
	    IsServerAlive.usage();
	    System.exit(1);
	}

	for (int i = 0; i < args.length; ++i)
	{
	    // Any argument not starting with a dash, or with an unknown flag letter, prints usage and
	    // exits 1.
	    if (args[i].charAt(0) == '-')
	    {
		switch (args[i].charAt(1))
		{
		case 's' : 
		    serverName = args[i].substring(2);
		    break;
		case 'u' : 
		    userName = args[i].substring(2);
		    break;
		case 'p' : 
		    password = args[i].substring(2);
		    break;
		case 'q' : 
		    quickMode = true;
		    break;

		default : IsServerAlive.usage();
			      System.exit(1);
		}
	    }
	    else
	    {
		IsServerAlive.usage();
		System.exit(1);
	    }

	}

	boolean connected = false;

	try
	{
	    connected = initOrb(serverName, userName, password);
	}
	catch (Exception e)
	{
	    System.out.println("Unable to connect to server " + serverName);
	    System.out.println("e:" + e.getMessage());
	    System.exit(1);
	}
	if(!connected)
	{
	    System.out.println("Unable to connect  to server - check login information or if server is up"+ serverName );
	    System.exit(1);
	}
	else
	{
	    System.out.println("Connected to server "+ serverName); 
	    System.exit(0);
	}

    }


    //Binds to the server engine and checks that it is up; in quick mode
    //a successful bind is enough
    public static boolean initOrb(String serverName, String userName, String password)
    {
	String args[] = null;

	try
	{
	    CxCorbaConfig.setOrb(null, args);

	    //Connect started engine with the ORB instance 

	    ieServerEngine = (IEngine)CxCorbaConfig.cxBind(serverName, IdlStubs.IEngineHelper.class);
	    // With -q a successful bind alone counts as alive; no session is opened, so the
	    // credentials are never checked.
	    if (quickMode)
	    {
		ieServerEngine = null;
		return true;
	    }
	    // A login or server failure here throws one of the caught exceptions, and initOrb returns
	    // false.
	    reposSession = ieServerEngine.IgetRepositorySession(userName, password);

	    if (ieServerEngine.IserverUp())
	    {
		// The session is released in both branches before the engine reference is dropped.
		ieServerEngine.Irelease(reposSession);
		reposSession = null;
		ieServerEngine = null;

		return true;
	    }
	    else
	    {
		ieServerEngine.Irelease(reposSession);
		reposSession = null;
		ieServerEngine = null;

		return false;
	    }
	}
	catch (ICxServerError sErr)
	{
	    return false;
	}
	catch (ICwServerNullException nErr)
	{
	    return false;
	}
	catch (SystemException sysE)
	{
	    return false;
	}
	finally
	{
	    // Covers an exception thrown after the session opened, such as from IserverUp: the session
	    // is released if the engine is still held, and an ICxServerError from that release is
	    // ignored.
	    if (reposSession !=null)
	    {
		if (ieServerEngine != null)
		{
		    try
		    {
			ieServerEngine.Irelease(reposSession);
			reposSession = null;
		    }
		    catch (ICxServerError sErr)
			{
			}
		}
		else
		{
		    reposSession = null;
		}
	    }
	     
	  if (ieServerEngine != null)
	    {
	      ieServerEngine = null;
	    }
	}
    }
}
