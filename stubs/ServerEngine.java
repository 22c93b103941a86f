/*
 * Stand-in for the server engine (IEngine and its connector controller, IConnector and
 * IConnectorAgent), a server that commands agents on other machines. It exports an IEngine under
 * the server name and checks logins against its own settings: config section ENGINE
 * (SERVER_NAME, USER_NAME, PASSWORD). A connector's controller ends its agent through the agent's
 * own IConnAgent, bound as server + agent + "Agent".
 */
import Connector.BusObjManager;
import Connector.IdlBusObjManager;

import IdlStubs.IConnAgent;
import IdlStubs.IConnAgentHelper;
import IdlStubs.IConnector;
import IdlStubs.IConnectorAgentHelper;
import IdlStubs.IConnectorAgentPOA;
import IdlStubs.IConnectorHelper;
import IdlStubs.ICxServerError;
import IdlStubs.IEnginePOA;
import IdlStubs.IReposSession;
import IdlStubs.IReposSessionHelper;
import IdlStubs.IReposSessionPOA;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CorbaServices.CxORBBase;
import PrineVel.CxContext;

import java.util.Hashtable;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public class ServerEngine extends IEnginePOA {

    private String serverName, userName, password;
    private Hashtable connectors = new Hashtable();

    public ServerEngine(String serverName, String userName, String password) {
	this.serverName = serverName;
	this.userName = userName;
	this.password = password;
    }

    public static void main(String[] args) throws Exception {
	CxContext.init(null);
	String name = CxContext.config.getAttrValue("ENGINE", "SERVER_NAME");
	CxCorbaConfig.setOrb(null, args);
	CxCorbaConfig.cxExport(name, new ServerEngine(name, CxContext.config.getAttrValue("ENGINE", "USER_NAME"),
		CxContext.config.getAttrValue("ENGINE", "PASSWORD")));
	System.out.println("Server engine " + name + " is up");
	CxORBBase.orb.run();
    }

    private static org.omg.CORBA.Object activate(Servant servant) throws ICxServerError {
	try {
	    return CxCorbaConfig.getRootPOA().servant_to_reference(servant);
	} catch (Exception e) {
	    throw new ICxServerError(e.toString(), 0);
	}
    }

    public IReposSession IgetRepositorySession(String user, String pw) throws ICxServerError {
	if (!userName.equals(user) || !password.equals(pw))
	    throw new ICxServerError("Login refused for user " + user, 0);
	return IReposSessionHelper.narrow(activate(new IReposSessionPOA() {}));
    }

    public boolean IserverUp() {
	return true;
    }

    public void Irelease(IReposSession session) throws ICxServerError {
	try {
	    POA poa = CxCorbaConfig.getRootPOA();
	    poa.deactivate_object(poa.reference_to_id(session));
	} catch (Exception e) {
	    throw new ICxServerError(e.toString(), 0);
	}
    }

    public synchronized IConnector IgetConnector(String agentName) throws ICxServerError {
	IConnector connector = (IConnector) connectors.get(agentName);
	if (connector == null) {
	    BusObjManager manager = new BusObjManager(IConnectorAgentHelper.narrow(activate(new AgentController(agentName))));
	    connector = IConnectorHelper.narrow(activate(new IdlBusObjManager(manager)));
	    connectors.put(agentName, connector);
	}
	return connector;
    }

    public void testAlive() {
    }

    /** The controller's handle on one agent. */
    class AgentController extends IConnectorAgentPOA {
	private String agentName;

	AgentController(String agentName) {
	    this.agentName = agentName;
	}

	public void Iterminate() {
	    IConnAgent agent = (IConnAgent) CxCorbaConfig.cxBind(serverName + agentName + "Agent", IConnAgentHelper.class);
	    agent.IshutdownImmediate();
	}
    }
}
