package JalvoDor;

import PrineVel.CorbaServices.CxCorbaConfig;
import PrineVel.CorbaServices.CxORBBase;
import PrineVel.CxContext;

/**
 * The connector agent program: bin/run JalvoDor.AppEnd PROPERTIES_FILE. It reads the agent's
 * properties (AppEndConfig), starts the Agent on its queues, exports its IConnAgent to the name
 * server as ServerName + ConnectorName + "Agent" and runs until that is told to shut down.
 */
public class AppEnd {

	private static AppEnd theEnd;

	private String connectorName;
	Agent agent;

	public static AppEnd getTheEnd() {
		return theEnd;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: AppEnd agentPropertiesFile");
			System.exit(1);
		}
		CxContext.init(null);
		start(args[0]);
		CxCorbaConfig.setOrb(null, null);
		CxCorbaConfig.cxExport(AppEndConfig.getConfig().getConfigProp("ServerName") + theEnd.connectorName + "Agent",
				new IdlConnAgent(theEnd.agent));
		CxContext.log.logMsg("Connector agent " + theEnd.connectorName + " is up");
		CxORBBase.orb.run();
		System.exit(0);
	}

	static AppEnd start(String propertiesFile) throws Exception {
		AppEndConfig config = AppEndConfig.load(propertiesFile);
		theEnd = new AppEnd();
		theEnd.connectorName = config.getConfigProp("ConnectorName");
		theEnd.agent = new Agent(config);
		theEnd.agent.start();
		return theEnd;
	}
}
