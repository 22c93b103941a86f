package Connector;

/** A connector's statistics; its CORBA servant is IdlConnStatistics. */
public class ConnStatistics {
}
