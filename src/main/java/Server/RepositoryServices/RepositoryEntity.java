package Server.RepositoryServices;

import java.util.Vector;

/**
 * The server's repository.
 */
public class RepositoryEntity {

	/** Whether names holds name in any case (the database may give table names upper-cased). */
	public static boolean containsIgnoreCase(Vector names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase(String.valueOf(names.elementAt(i))))
				return true;
		}
		return false;
	}
}
