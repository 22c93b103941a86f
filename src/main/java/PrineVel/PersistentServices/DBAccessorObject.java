/*
 * Wraps one named SQL text with a statement that is prepared lazily on a given connection. The
 * constructor classifies the text by its first whitespace-separated token, either as a plain
 * statement (select, update, delete, insert) or as a stored-procedure call. getStmtHandle prepares
 * the statement once and caches it, using prepareStatement or prepareCall to match that
 * classification. The cached statement is reused until closePreparedStatement or setStmtHandle
 * replaces it, and isUpdate marks any text that is neither a select nor a call.
 */
package PrineVel.PersistentServices;

import PrineVel.Exceptions.DBAccessorObjectException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.StringTokenizer;

public class DBAccessorObject
{
    private static final String copyright =
"(C) Copyright Example Vendor 1997, 2003.";

    public static final String SELECT_STRING = "select";
    public static final String CALL_STRING = "{call";
    public static final String CALL_STRING_WITH_RETURN = "?";

    private String name;
    private String accessor;
    private PreparedStatement stmtHandle;
    private boolean isUpdate = false;
    private Date accessorRegistrationDate = null;
   
    private Connection conHdl;
    private boolean isStatement = false;  // INSERT, DELETE, UPDATE, SELECT
    private boolean isStoredProc = false;

    public DBAccessorObject(String name, String accessor, Connection conHdl, Date accessorRegistrationDate)
                    throws DBAccessorObjectException
    {
        this.name = name;
        this.accessor = accessor;
        this.conHdl = conHdl;
        this.stmtHandle = null;
        // Computed once from the text; the instance method isUpdate returns this cached value.
        this.isUpdate = DBAccessorObject.isUpdate(this.accessor);
        setAccessorRegistrationDate(accessorRegistrationDate);

        StringTokenizer st = new StringTokenizer(this.accessor);
        // Text with no tokens, such as an empty string, makes nextToken throw
        // NoSuchElementException, so construction fails.
        String stmtType = st.nextToken();
        if ((stmtType.equalsIgnoreCase(SELECT_STRING)) || (stmtType.equalsIgnoreCase("update")) ||
            (stmtType.equalsIgnoreCase("delete")) || (stmtType.equalsIgnoreCase("insert")))
        {
            isStatement = true;
        }
        else if ((stmtType.equalsIgnoreCase(CALL_STRING)) || (stmtType.equalsIgnoreCase("{")) ||
                (stmtType.equalsIgnoreCase(CALL_STRING_WITH_RETURN)) || (stmtType.equalsIgnoreCase("?=")))
        {
            // For example, "{call p(?)}" has first token "{call" and "{ call p }" has "{"; text
            // starting with another keyword, such as "with", sets neither flag.
            isStoredProc = true;
        }
    }

    public String getName()
    {
        return name;
    }

    public String getAccessor()
    {
        return accessor;
    }

    /**
     * Returns the cached handle if there is one; otherwise prepares one, which the caller does not
     * own and should release through closePreparedStatement.
     */
    public PreparedStatement getStmtHandle() throws SQLException
    {
        if (stmtHandle != null)
        {
            return stmtHandle;
        }
        if (isStatement)
        {
            stmtHandle = conHdl.prepareStatement(accessor);
        }
        else if (isStoredProc)
        {
            stmtHandle = conHdl.prepareCall(accessor);
        }
        // Stays null when neither flag was set, so text like "with ..." never gets a statement.
        return stmtHandle;
    }

    /**
     * Replaces the cache without closing the previous handle.
     */
    public void setStmtHandle(PreparedStatement stmtHandle)
    {
        this.stmtHandle = stmtHandle;
    }

    public boolean isUpdate()
    {
        return isUpdate;
    }

    /**
     * Anything not starting with select or a stored procedure call counts as an update.
     */
    public static boolean isUpdate(String s)
    {
        StringTokenizer st = new StringTokenizer(s);
        String firstToken = null;
        firstToken = st.nextToken();

        if (firstToken == null)
        {
            return false;
        }
        // The match ignores case, so "SELECT * from t" counts as a read, while "insert", "merge"
        // or any other first token returns true.
        if (firstToken.equalsIgnoreCase(SELECT_STRING))
        {
            return false;
        }
        else if (DBAccessorObject.isCallStatement(s))
        {
            // Stored procedure calls are treated like a select, not an update
            return false;
        }
        return true;
    }

    public boolean isStoredProcedureCall()
    {
        // A handle given through setStmtHandle that is a CallableStatement counts as a call even
        // when the text does not look like one.
        if ((stmtHandle != null) && (stmtHandle instanceof CallableStatement))
            return true;
        return DBAccessorObject.isCallStatement(accessor);
    }

    public static boolean isCallStatement(String s)
    {
        StringTokenizer st = new StringTokenizer(s);
        String firstToken = null;
        firstToken = st.nextToken();

        if (firstToken == null)
        {
            return false;
        }
        // Only the first token is checked: "? = call p" matches on "?", but "?=call p" has first
        // token "?=call" and does not match.
        return ((firstToken.equalsIgnoreCase(CALL_STRING)) || (firstToken.equalsIgnoreCase("{")) ||
                (firstToken.equalsIgnoreCase(CALL_STRING_WITH_RETURN)) || (firstToken.equalsIgnoreCase("?=")));
    }

    public Date getAccessorRegistrationDate()
    {
    	return this.accessorRegistrationDate;
    }

    public void setAccessorRegistrationDate(Date accessorRegistrationDate)
    {
    	this.accessorRegistrationDate = accessorRegistrationDate;
    }
    
    public boolean closePreparedStatement() 
    throws SQLException
    {
    	// Returns false when no handle was prepared. After closing, the next getStmtHandle
    	// prepares a new one.
    	if(stmtHandle != null)
    	{
    		stmtHandle.close();
    		stmtHandle = null;
    		return true;
    	}
    	else
    		return false;
    }


}
