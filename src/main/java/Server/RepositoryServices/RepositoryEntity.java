package Server.RepositoryServices;

import PrineVel.CxContext;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.RepositoryException;
import PrineVel.PersistentServices.PersistentSession;

import java.util.Vector;

/**
 * The server's repository: its artifacts by type, name and version (ARTIFACTS_TABLE) and which
 * artifacts each one uses (USES_TABLE), in the configured database (schema: Repository.sql).
 */
public class RepositoryEntity {

	public static final String ARTIFACTS_TABLE = "CxReposArtifacts";
	public static final String USES_TABLE = "CxReposUses";

	/** Drops the repository's tables. */
	public void deleteRepository() throws RepositoryException {
		PersistentSession session = null;
		try {
			session = PersistentSession.getSession(0);
			String[] tables = { USES_TABLE, ARTIFACTS_TABLE };
			for (int i = 0; i < tables.length; i++) {
				if (session.existsTable(null, tables[i]))
					session.executeImmediate("drop table " + tables[i]);
			}
		} catch (PersistentSessionException e) {
			throw new RepositoryException(CxContext.msgs.generateMsg(2806, 6, "deleteRepository", e.getMessage()));
		} finally {
			if (session != null)
				session.release();
		}
	}

	/** Whether names holds name in any case (the database may give table names upper-cased). */
	public static boolean containsIgnoreCase(Vector names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase(String.valueOf(names.elementAt(i))))
				return true;
		}
		return false;
	}
}
