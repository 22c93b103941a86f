// Stand-in for the DB2 JDBC driver: hands every statement on to embedded Apache Derby (see below).
package DB2Derby;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the DB2 JDBC driver (dbms 5): hands every statement on to embedded Apache Derby
 * and rewrites only the DB2 forms Derby lacks: NEXTVAL FOR s becomes NEXT VALUE FOR s, PREVVAL
 * FOR s the last value s handed out (Derby's SYSCS_PEEK_AT_SEQUENCE less one), a trailing
 * "cluster allow reverse scans" goes, and a bare "create sequence s" gets DB2's default start,
 * 1 (Derby's is the lowest integer).
 * URL: jdbc:db2derby: followed by the Derby URL's part after jdbc:derby:, such as
 * jdbc:db2derby:target/wipdb;create=true.
 */
public class DB2DerbyDriver implements Driver {

	private static final String PREFIX = "jdbc:db2derby:";
	private static final List SQL_METHODS = Arrays.asList("prepareStatement", "prepareCall", "nativeSQL",
		"execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
	private static final Pattern NEXTVAL = Pattern.compile("(?i)\\bnextval\\s+for\\b");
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

	static String rewrite(String sql) {
		sql = NEXTVAL.matcher(sql).replaceAll("NEXT VALUE FOR");
		Matcher m = PREVVAL.matcher(sql);
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, "(SYSCS_UTIL.SYSCS_PEEK_AT_SEQUENCE(CURRENT SCHEMA, '" + m.group(1).toUpperCase() + "') - 1)");
		sql = REVERSE_SCANS.matcher(m.appendTail(out)).replaceFirst("");
		return BARE_SEQUENCE.matcher(sql).matches() ? sql.trim() + " start with 1" : sql;
	}

	/** target behind a proxy of type that rewrites the SQL handed to it; statements it makes are wrapped too. */
	static Object wrap(Object target, Class type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
			if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(method.getName()))
				args[0] = rewrite((String) args[0]);
			try {
				Object result = method.invoke(target, args);
				return result instanceof Statement && method.getReturnType().isInterface() ? wrap(result, method.getReturnType()) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return (Connection) wrap(DriverManager.getConnection("jdbc:derby:" + url.substring(PREFIX.length()), info), Connection.class);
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
