package Connector;

import IdlStubs.IConnStatisticsPOA;

/** The CORBA servant of a ConnStatistics (IdlCache). */
public class IdlConnStatistics extends IConnStatisticsPOA {

	private ConnStatistics statistics;

	public IdlConnStatistics(ConnStatistics statistics) {
		this.statistics = statistics;
	}
}
