// Stand-in for the DB2 JDBC driver: hands every statement on to embedded Apache Derby (see below).
package DB2Derby;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Stand-in for the DB2 JDBC driver (dbms 5): hands every statement on to embedded Apache Derby
 * and rewrites only the DB2 forms Derby lacks: NEXTVAL FOR s becomes DB2DERBY.NEXTVAL('s', NEXT
 * VALUE FOR s), which keeps the value drawn for the calling connection, and PREVVAL FOR s
 * DB2DERBY.PREVVAL('s'), which gives it back, so that PREVVAL gives, as in DB2, the value this
 * connection's own last NEXTVAL drew. Both functions are created in each database on
 * connecting; each call through a connection, its statements or result sets names the connection
 * to them for its thread, so the SQL text stays the same for all connections. A trailing
 * "cluster allow reverse scans" goes, and a bare "create sequence s" gets DB2's default start, 1
 * (Derby's is the lowest integer).
 * URL: jdbc:db2derby: followed by the Derby URL's part after jdbc:derby:, such as
 * jdbc:db2derby:target/wipdb;create=true.
 */
public class DB2DerbyDriver implements Driver {

	private static final String PREFIX = "jdbc:db2derby:";
	private static final List SQL_METHODS = Arrays.asList("prepareStatement", "prepareCall", "nativeSQL",
		"execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
	private static final Pattern NEXTVAL = Pattern.compile("(?i)\\bnextval\\s+for\\s+(\\w+)");
	private static final Pattern PREVVAL = Pattern.compile("(?i)\\bprevval\\s+for\\s+(\\w+)");
	private static final Pattern REVERSE_SCANS = Pattern.compile("(?i)\\s+cluster\\s+allow\\s+reverse\\s+scans\\s*$");
	private static final Pattern BARE_SEQUENCE = Pattern.compile("(?i)\\s*create\\s+sequence\\s+\\w+\\s*");

	static {
		try {
			DriverManager.registerDriver(new DB2DerbyDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static final AtomicInteger CONNECTIONS = new AtomicInteger();
	// the connection whose call runs on this thread
	private static final ThreadLocal CALLING = new ThreadLocal();
	// "connection sequence" -> the value that connection's last NEXTVAL FOR sequence drew
	private static final Map LAST_VALUES = new ConcurrentHashMap();

	static String rewrite(String sql) {
		sql = NEXTVAL.matcher(sql).replaceAll("DB2DERBY.NEXTVAL('$1', NEXT VALUE FOR $1)");
		sql = PREVVAL.matcher(sql).replaceAll("DB2DERBY.PREVVAL('$1')");
		sql = REVERSE_SCANS.matcher(sql).replaceFirst("");
		return BARE_SEQUENCE.matcher(sql).matches() ? sql.trim() + " start with 1" : sql;
	}

	/** DB2DERBY.NEXTVAL: value, the sequence's next, kept as the calling connection's last. */
	public static long nextval(String sequence, long value) {
		LAST_VALUES.put(CALLING.get() + " " + sequence.toUpperCase(), value);
		return value;
	}

	/** DB2DERBY.PREVVAL: the value the calling connection's last NEXTVAL for the sequence drew. */
	public static long prevval(String sequence) throws SQLException {
		Long last = (Long) LAST_VALUES.get(CALLING.get() + " " + sequence.toUpperCase());
		if (last == null)
			throw new SQLException("PREVVAL for " + sequence + " before any NEXTVAL in this session", "51035");
		return last.longValue();
	}

	/**
	 * target behind a proxy of type that rewrites the SQL handed to it and names connection as the
	 * caller; statements and result sets it makes are wrapped too.
	 */
	static Object wrap(Object target, Class type, int connection) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName()))
				args[0] = rewrite((String) args[0]);
			CALLING.set(connection);
			try {
				Object result = method.invoke(target, args);
				return (result instanceof Statement || result instanceof ResultSet) && method.getReturnType().isInterface()
					? wrap(result, method.getReturnType(), connection) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Connection derby = DriverManager.getConnection("jdbc:derby:" + url.substring(PREFIX.length()), info);
		for (String function : new String[] {"NEXTVAL (sequenceName varchar(128), nextValue bigint)", "PREVVAL (sequenceName varchar(128))"}) {
			try (Statement st = derby.createStatement()) {
				st.execute("create function DB2DERBY." + function + " returns bigint language java parameter style java"
					+ " no sql external name 'DB2Derby.DB2DerbyDriver." + function.split(" ")[0].toLowerCase() + "'");
			} catch (SQLException e) {
				if (!"X0Y68".equals(e.getSQLState())) // it exists already
					throw e;
			}
		}
		return (Connection) wrap(derby, Connection.class, CONNECTIONS.incrementAndGet());
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
