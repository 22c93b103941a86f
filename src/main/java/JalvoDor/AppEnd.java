package JalvoDor;

import PrineVel.CxContext;

/**
 * The connector agent program: bin/run JalvoDor.AppEnd PROPERTIES_FILE. It reads the agent's
 * properties (AppEndConfig), starts the Agent on its queues and runs until it is shut down.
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
		synchronized (theEnd) {
			theEnd.wait();
		}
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
