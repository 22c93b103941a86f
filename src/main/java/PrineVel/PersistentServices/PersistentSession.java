package PrineVel.PersistentServices;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.DuplicateAccessorException;
import PrineVel.Exceptions.PersistentSessionException;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A session on the configured database (DB_CONNECTIVITY JDBC_DRIVER and JDBC_URL): a pooled JDBC
 * connection, in auto-commit, on which named statements (accessors, each a DBAccessorObject
 * prepared on this connection) and immediate SQL run. The rows of the last query are read with
 * hasMoreElements/nextElement, each row a CxVector. getSession takes a session from the pool of
 * the URL, which holds at most DB_CONNECTIVITY MAX_CONNECTIONS; release gives it back. An
 * accessor registered on one session is known to every session of its pool.
 */
public class PersistentSession {

	private static final String DB_CONNECTIVITY = "DB_CONNECTIVITY";
	private static final HashMap pools = new HashMap();

	/** The sessions and the registered accessors (name to SQL) of one database URL. */
	private static class Pool {
		int open;
		LinkedList idle = new LinkedList();
		HashMap accessors = new HashMap();
	}

	private Pool pool;
	private Connection conHdl;
	private HashMap accessors = new HashMap();
	private LinkedList rows = new LinkedList();
	private int updateCount = -1;
	private boolean released;

	private PersistentSession(Pool pool, String url) throws SQLException, PersistentSessionException {
		this.pool = pool;
		conHdl = DriverManager.getConnection(url);
		if (pool.open++ == 0) {
			createTables(PersistentSession.class, "WIPTables.sql");
			createTables(Server.RepositoryServices.RepositoryEntity.class, "Repository.sql");
		}
	}

	/**
	 * A free session of the configured database, or a new one while the pool has room; else waits
	 * at most waitMillis (0: until one is released).
	 */
	public static PersistentSession getSession(int waitMillis) throws PersistentSessionException {
		String url;
		int max;
		try {
			url = CxContext.config.getAttrValue(DB_CONNECTIVITY, "JDBC_URL");
			max = Integer.parseInt(CxContext.config.getAttrValue(DB_CONNECTIVITY, "MAX_CONNECTIONS"));
			Class.forName(CxContext.config.getAttrValue(DB_CONNECTIVITY, "JDBC_DRIVER"));
		} catch (Exception e) {
			throw fail(DB_CONNECTIVITY, e);
		}
		Pool pool;
		synchronized (pools) {
			pool = (Pool) pools.get(url);
			if (pool == null)
				pools.put(url, pool = new Pool());
		}
		synchronized (pool) {
			while (pool.idle.isEmpty() && pool.open >= max) {
				try {
					pool.wait(waitMillis);
				} catch (InterruptedException e) {
					throw fail(url, e);
				}
				if (waitMillis > 0 && pool.idle.isEmpty())
					throw new PersistentSessionException(CxContext.msgs.generateMsg(5534, 6, url, "no free session"));
			}
			try {
				PersistentSession sess = pool.idle.isEmpty() ? new PersistentSession(pool, url)
					: (PersistentSession) pool.idle.removeFirst();
				sess.released = false;
				return sess;
			} catch (SQLException e) {
				throw fail(url, e);
			}
		}
	}

	/** Gives the session back to its pool. */
	public void release() {
		synchronized (pool) {
			if (!released) {
				released = true;
				rows.clear();
				pool.idle.add(this);
				pool.notifyAll();
			}
		}
	}

	/** Creates the tables of a schema file (a resource beside owner) that the database lacks. */
	private void createTables(Class owner, String file) throws PersistentSessionException {
		String text;
		try (InputStream in = owner.getResourceAsStream(file)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
		} catch (Exception e) {
			throw fail(file, e);
		}
		String[] statements = text.split(";");
		for (int i = 0; i < statements.length; i++) {
			String[] words = statements[i].trim().split("\\s+");
			if (words.length > 2 && !existsTable(null, words[2]))
				executeImmediate(statements[i]);
		}
	}

	/** Registers a named statement; a name already registered for another statement is refused. */
	public void registerAccessor(String name, String accessor) throws PersistentSessionException {
		synchronized (pool) {
			String known = (String) pool.accessors.get(name);
			if (known != null && !known.equals(accessor))
				throw new DuplicateAccessorException(CxContext.msgs.generateMsg(5535, 6, name, known));
			pool.accessors.put(name, accessor);
		}
		accessor(name);
	}

	public boolean isAccessorRegistered(String name) {
		synchronized (pool) {
			return pool.accessors.containsKey(name);
		}
	}

	/** This session's DBAccessorObject of a registered name. */
	private DBAccessorObject accessor(String name) throws PersistentSessionException {
		DBAccessorObject acc = (DBAccessorObject) accessors.get(name);
		if (acc == null) {
			String sql;
			synchronized (pool) {
				sql = (String) pool.accessors.get(name);
			}
			if (sql == null)
				throw new PersistentSessionException(CxContext.msgs.generateMsg(5534, 6, name, "not registered"));
			accessors.put(name, acc = new DBAccessorObject(name, sql, conHdl, new Date()));
		}
		return acc;
	}

	public void doService(String name) throws PersistentSessionException {
		doService(name, null);
	}

	/** Runs a registered statement with args bound to its parameters in order. */
	public void doService(String name, Vector args) throws PersistentSessionException {
		try {
			PreparedStatement stmt = accessor(name).getStmtHandle();
			if (stmt == null)
				throw new PersistentSessionException(CxContext.msgs.generateMsg(5534, 6, name, "neither a statement nor a call"));
			run(stmt, args, 0);
		} catch (SQLException e) {
			throw fail(name, e);
		}
	}

	public void executeImmediate(String sql) throws PersistentSessionException {
		executeImmediate(sql, null, 0);
	}

	public void executeImmediate(String sql, Vector args) throws PersistentSessionException {
		executeImmediate(sql, args, 0);
	}

	/** Runs SQL text with args bound to its parameters; a query keeps at most maxRows rows (0: all). */
	public void executeImmediate(String sql, Vector args, int maxRows) throws PersistentSessionException {
		try (PreparedStatement stmt = conHdl.prepareStatement(sql)) {
			run(stmt, args, maxRows);
		} catch (SQLException e) {
			throw fail(sql, e);
		}
	}

	private void run(PreparedStatement stmt, Vector args, int maxRows) throws SQLException {
		rows.clear();
		updateCount = -1;
		for (int i = 1; args != null && i <= args.size(); i++) {
			Object arg = args.elementAt(i - 1);
			if (arg == null)
				stmt.setNull(i, stmt.getParameterMetaData().getParameterType(i));
			else if (arg instanceof InputStream)
				stmt.setBinaryStream(i, (InputStream) arg);
			else
				stmt.setObject(i, arg);
		}
		stmt.setMaxRows(maxRows);
		if (!stmt.execute()) {
			updateCount = stmt.getUpdateCount();
			return;
		}
		try (ResultSet rs = stmt.getResultSet()) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				CxVector row = new CxVector(columns);
				for (int i = 1; i <= columns; i++) {
					Object value = rs.getObject(i);
					row.addElement(value instanceof Blob ? ((Blob) value).getBytes(1, (int) ((Blob) value).length()) : value);
				}
				rows.add(row);
			}
		}
	}

	public boolean hasMoreElements() throws PersistentSessionException {
		return !rows.isEmpty();
	}

	/** The next row of the last query. */
	public CxVector nextElement() throws PersistentSessionException {
		if (rows.isEmpty())
			throw new PersistentSessionException(CxContext.msgs.generateMsg(5534, 6, "nextElement", "no more rows"));
		return (CxVector) rows.removeFirst();
	}

	/** The rows changed by the last statement, -1 after a query. */
	public int getUpdateCount() {
		return updateCount;
	}

	/**
	 * Writes a blob: v holds the accessor name, the content stream and, for a new blob, the query
	 * that gives the id the database generated. id is the blob to update, -1 for a new one; dbms
	 * (which chose that accessor and query) needs nothing more here. Returns the blob's id.
	 */
	public long writeBLOB(Vector v, long id, int dbms) throws PersistentSessionException {
		CxVector args = new CxVector(2);
		args.addElement(v.elementAt(1));
		if (id != -1L)
			args.addElement(Long.valueOf(id));
		doService((String) v.elementAt(0), args);
		if (v.size() > 2) {
			executeImmediate((String) v.elementAt(2));
			if (hasMoreElements())
				id = ((Number) nextElement().elementAt(0)).longValue();
		}
		return id;
	}

	/** The content (UTF-8) of the blob a registered query selects, null when there is none. */
	public String readBLOB(String name, Vector args) throws PersistentSessionException {
		doService(name, args);
		if (!hasMoreElements())
			return null;
		byte[] content = (byte[]) nextElement().elementAt(0);
		return content == null ? null : new String(content, StandardCharsets.UTF_8);
	}

	/** sql with each ? replaced by the next of args as a literal (strings quoted). */
	public String replaceParms(String sql, Vector args) {
		StringBuffer out = new StringBuffer();
		int n = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			Object arg = c == '?' ? args.elementAt(n++) : null;
			if (c != '?')
				out.append(c);
			else if (arg instanceof String)
				out.append('\'').append(((String) arg).replace("'", "''")).append('\'');
			else
				out.append(arg);
		}
		return out.toString();
	}

	/** Undoes the open transaction; in auto-commit there is none. */
	public void rollback() throws PersistentSessionException {
		try {
			if (!conHdl.getAutoCommit())
				conHdl.rollback();
		} catch (SQLException e) {
			throw fail("rollback", e);
		}
	}

	/** Whether a table exists in schema (null: the session's schema); names in any case. */
	public boolean existsTable(String schema, String table) throws PersistentSessionException {
		try (ResultSet rs = conHdl.getMetaData().getTables(null, schema(schema), table.toUpperCase(), null)) {
			return rs.next();
		} catch (SQLException e) {
			throw fail(table, e);
		}
	}

	public boolean existsIndex(String schema, String table, String index) throws PersistentSessionException {
		try (ResultSet rs = conHdl.getMetaData().getIndexInfo(null, schema(schema), table.toUpperCase(), false, true)) {
			while (rs.next()) {
				if (index.equalsIgnoreCase(rs.getString("INDEX_NAME")))
					return true;
			}
			return false;
		} catch (SQLException e) {
			throw fail(index, e);
		}
	}

	public boolean existsSequence(String sequence) throws PersistentSessionException {
		try (PreparedStatement stmt = conHdl.prepareStatement(
				"select s.sequenceName from sys.syssequences s, sys.sysschemas c "
				+ "where s.schemaId = c.schemaId and c.schemaName = ? and s.sequenceName = ?")) {
			stmt.setString(1, schema(null));
			stmt.setString(2, sequence.toUpperCase());
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw fail(sequence, e);
		}
	}

	private String schema(String schema) throws SQLException {
		return schema != null ? schema.toUpperCase() : conHdl.getSchema();
	}

	/** A session exception for a failure of what; SQL state class 40 (deadlock, lock timeout) is marked. */
	private static PersistentSessionException fail(String what, Exception e) {
		String state = e instanceof SQLException ? ((SQLException) e).getSQLState() : null;
		return new PersistentSessionException(CxContext.msgs.generateMsg(5534, 6, what, e.toString()),
			state != null && state.startsWith("40"));
	}
}
