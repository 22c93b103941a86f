package Server.metadata;

import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.Exceptions.DeployHaltException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.PersistentServices.PersistentSession;

import Server.RepositoryServices.RepositoryEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Deletes repository artifacts, each named by an artifact element's type, name and version
 * attributes. Without force, an artifact that an artifact outside the request still uses is
 * refused (DeployHaltException 2807) and nothing is deleted. With deep, the artifacts a deleted one
 * used that nothing uses any more are deleted too.
 */
public class CxReposDeleteUtil {

	private static final String KEY = " where artType = ? and artName = ? and artVersion = ?";

	public void delete(NodeList artifacts, boolean force, boolean deep) throws InterchangeExceptions {
		List requested = new ArrayList();
		for (int i = 0; i < artifacts.getLength(); i++) {
			Element artifact = (Element) artifacts.item(i);
			requested.add(Arrays.asList(new String[] { artifact.getAttribute("type"),
				artifact.getAttribute("name"), artifact.getAttribute("version") }));
		}
		PersistentSession session = PersistentSession.getSession(0);
		try {
			if (!force) {
				for (int i = 0; i < requested.size(); i++) {
					List artifact = (List) requested.get(i);
					List users = query(session, "select artType, artName, artVersion from " + RepositoryEntity.USES_TABLE
						+ " where usedType = ? and usedName = ? and usedVersion = ?", artifact);
					users.removeAll(requested);
					if (!users.isEmpty())
						throw new DeployHaltException(CxContext.msgs.generateMsg(2807, 6, artifact.toString(), users.toString()));
				}
			}
			while (!requested.isEmpty()) {
				List artifact = (List) requested.remove(0);
				List used = query(session, "select usedType, usedName, usedVersion from " + RepositoryEntity.USES_TABLE + KEY, artifact);
				session.executeImmediate("delete from " + RepositoryEntity.USES_TABLE + KEY, args(artifact));
				session.executeImmediate("delete from " + RepositoryEntity.ARTIFACTS_TABLE + KEY, args(artifact));
				for (int i = 0; deep && i < used.size(); i++) {
					List candidate = (List) used.get(i);
					if (!requested.contains(candidate) && query(session, "select artType from " + RepositoryEntity.USES_TABLE
							+ " where usedType = ? and usedName = ? and usedVersion = ?", candidate).isEmpty())
						requested.add(candidate);
				}
			}
		} finally {
			session.release();
		}
	}

	private static CxVector args(List artifact) {
		CxVector args = new CxVector(3);
		args.addAll(artifact);
		return args;
	}

	/** The rows a query on one artifact's type, name and version gives, each as a list of strings. */
	private List query(PersistentSession session, String sql, List artifact) throws InterchangeExceptions {
		session.executeImmediate(sql, args(artifact));
		List rows = new ArrayList();
		while (session.hasMoreElements()) {
			List row = new ArrayList();
			CxVector values = session.nextElement();
			for (int i = 0; i < values.size(); i++)
				row.add(String.valueOf(values.elementAt(i)).trim());
			rows.add(row);
		}
		return rows;
	}
}
