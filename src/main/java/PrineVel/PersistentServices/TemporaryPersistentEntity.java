package PrineVel.PersistentServices;

import PrineVel.CxContext;
import PrineVel.CxMsgFormat;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.TempPersistentEntityException;

import java.sql.Timestamp;

/**
 * Base of the entities kept in the database. A subclass names its table and its five accessors
 * (retrieve, retrieve with a predicate, update, delete, write: a name and its SQL each) and
 * registers them on a session with registerAccessors. The base hands out pooled sessions, the
 * configured database type, and the version of each table, kept in CxTableVersion
 * (WIPTables.sql).
 */
public abstract class TemporaryPersistentEntity {

	protected String RETRIEVE;
	protected String RETRIEVE_ACCESSOR;
	protected String PREDICATE_RETRIEVE;
	protected String RETRIEVE_ACCESSOR_WITH_PREDICATE;
	protected String UPDATE;
	protected String UPDATE_ACCESSOR;
	protected String DELETE;
	protected String DELETE_ACCESSOR;
	protected String WRITE;
	protected String WRITE_ACCESSOR;

	protected String myTableName;
	protected String subsystemName;
	protected String subsystemDbms;
	protected CxMsgFormat msg = CxContext.msgs;

	private String entityName;

	/**
	 * DB_CONNECTIVITY DBMS: 1 SQL Server, 2 Sybase, 3 Oracle, 4 Informix, 5 DB2; 0 when it is not
	 * set, which no schema supports.
	 */
	public int getConfiguredDbms() {
		try {
			return Integer.parseInt(CxContext.config.getAttrValue("DB_CONNECTIVITY", "DBMS"));
		} catch (Exception e) {
			return 0;
		}
	}

	/** A session from the pool, waiting at most waitMillis for a free one (0: until one is free). */
	public PersistentSession getConnection(int waitMillis) throws TempPersistentEntityException {
		try {
			return PersistentSession.getSession(waitMillis);
		} catch (PersistentSessionException e) {
			throw new TempPersistentEntityException(e.getExceptionObject());
		}
	}

	/** Registers those of the five accessors that have SQL and are not registered yet. */
	public void registerAccessors(PersistentSession session) throws PersistentSessionException {
		String[] accessors = {RETRIEVE, RETRIEVE_ACCESSOR, PREDICATE_RETRIEVE, RETRIEVE_ACCESSOR_WITH_PREDICATE,
			UPDATE, UPDATE_ACCESSOR, DELETE, DELETE_ACCESSOR, WRITE, WRITE_ACCESSOR};
		for (int i = 0; i < accessors.length; i += 2) {
			if (accessors[i + 1] != null && !session.isAccessorRegistered(accessors[i]))
				session.registerAccessor(accessors[i], accessors[i + 1]);
		}
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getMyTableName() {
		return myTableName;
	}

	/** The argument for a column that may be NULL: the session binds a null as SQL NULL. */
	protected Object getSqlNullable(String value) {
		return value;
	}

	protected Object getSqlNullable(Timestamp value) {
		return value;
	}

	/** The version recorded for a table, or null when none is. */
	protected CxVersion getVersion(String tableName) throws TempPersistentEntityException {
		CxVector args = new CxVector(1);
		args.addElement(tableName);
		CxVector row = versionTable("select version from CxTableVersion where tableName = ?", args);
		if (row == null)
			return null;
		String[] parts = ((String) row.elementAt(0)).trim().split("\\.");
		return new CxVersion(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
	}

	/** Records the version of a table, replacing the one recorded before. */
	protected void insertVersion(String tableName, CxVersion version) throws TempPersistentEntityException {
		CxVector args = new CxVector(2);
		args.addElement(tableName);
		versionTable("delete from CxTableVersion where tableName = ?", args);
		args.addElement(version.toString());
		versionTable("insert into CxTableVersion (tableName, version) values (?, ?)", args);
	}

	private CxVector versionTable(String sql, CxVector args) throws TempPersistentEntityException {
		PersistentSession sess = getConnection(0);
		try {
			sess.executeImmediate(sql, args);
			return sess.hasMoreElements() ? sess.nextElement() : null;
		} catch (PersistentSessionException e) {
			throw new TempPersistentEntityException(e.getExceptionObject());
		} finally {
			sess.release();
		}
	}
}
