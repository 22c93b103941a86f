/*
 * Reports whether the CORBA transient naming context can be obtained. main calls initOrb once,
 * prints the outcome, and exits 0 on success or 1 on failure or when an exception escapes initOrb;
 * command-line arguments are not read.
 */
import PrineVel.CorbaServices.CxCosNameServerService;

import org.omg.CORBA.SystemException;
import org.omg.CosNaming.NamingContextExt;

public class IsNameServerAlive
{
    private static final String copyright = 
	"\n\nLicensed Materials - Property of Example Vendor\n5724-C10, 5724-E30, 5724-D17\n(C) Copyright Example Vendor 1997, 2003. All Rights Reserved.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Vendor.\n\n";

    static String serverName = null;

    private static void usage()
    {
        System.out.println(System.getProperty("line.separator") + 
		"Usage: IsNameServerAlive ");
    }

    public static void main(String[] args)
    {
	boolean connected = false;
	try
	{
	    connected = initOrb(serverName);
	}
	catch (Exception e)
	{
	    // Reached for exceptions other than CORBA SystemException, which initOrb already turns
	    // into false.
	    System.out.println("Unable to connect to name server, Exception " + e.getMessage());
	    System.exit(1);
	}
	if(!connected)
	{
	    System.out.println("Unable to connect to name server ");
	    System.exit(1);
	}
	else
	{
	    System.out.println("Connected to name server "); 
	    System.exit(0);
	}
    }


    //Returns true when the transient name server context can be obtained
    public static boolean initOrb(String serverName)
    {
	NamingContextExt nc = null;

	try
	{
	    // A null context and a CORBA SystemException both count as not reachable, so the caller
	    // only sees false.
	    nc = CxCosNameServerService.getTransientNameServerContext();
	        if (nc != null)
		{
		    return true;
		}

	    return false;

	}
	catch (SystemException sysE)
	{
	    return false;
	}
	finally
	{
	    if (nc !=null)
	    {
	      nc = null;
	    }
	}
    }
}
