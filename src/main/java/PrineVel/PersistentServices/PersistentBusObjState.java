package PrineVel.PersistentServices;

import PrineVel.CxConfig;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.CxVersion;
import PrineVel.Exceptions.DuplicateAccessorException;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.PersistentBlobException;
import PrineVel.Exceptions.PersistentBusObjStateException;
import PrineVel.Exceptions.PersistentSessionException;
import PrineVel.Exceptions.TempPersistentEntityException;
import PrineVel.WIPServices.WIPKey;

import Server.RepositoryServices.RepositoryEntity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Persistent state of a business object event in the WIP tables.
 * The event message itself is stored as a blob referenced from CxPBusObjMessage.
 */
public class PersistentBusObjState extends TemporaryPersistentEntity {

    private static final String copyright =
        "(C) Copyright Example Corporation 1997, 2003.";

	private String stateOwnerName;
	private String connectorName;
	private int queueIndex;
	private int stateStatus;
	private String stateMessage;
	private String failureDateTime;
    private String expirationDateTime;
    private String scenarioName; 
    private int scenarioState; 
    private String uuid;
    private String callingCollabName;
	
	// for blob
	private long blobID;

	private int eventSeqKey;

	// Read from the join in loadWithMessage, not persisted
	private String busObjName;
	private String busObjVerb;

	private boolean subQueriesInitialized;

	private String COUNTSTATES;
	private String COUNTSTATES_ACCESSOR;
	private String COUNT_PRED_STATES;
	private String COUNT_PRED_STATES_ACCESSOR;
	private String RETRIEVE_STATES_FOR_CONNECTOR;
	private String RETRIEVE_STATES_FOR_CONNECTOR_ACCESSOR;
	private String RETRIEVE_STATES;
	private String RETRIEVE_STATES_ACCESSOR;
	private String DELETE_STATE_MESSAGE;
	private String DELETE_STATE_MESSAGE_ACCESSOR;
	private String INSERT_STATE_MESSAGE;
	private String INSERT_STATE_MESSAGE_ACCESSOR;
	private String GET_STATE_MESSAGE;
	private String GET_STATE_MESSAGE_ACCESSOR;
	private String UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER;
	private String UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER_ACCESSOR;
	private String UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR;
	private String UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR_ACCESSOR;
    private String SET_WORKFLOW_EXPIRATION_DATETIME;
    private String SET_WORKFLOW_EXPIRATION_DATETIME_ACCESSOR;
    private String SET_WAITING_WORKFLOW_EVENT_STATUS;
    private String SET_WAITING_WORKFLOW_EVENT_STATUS_ACCESSOR;
    private String SET_INBOUND_WORKFLOW_EVENT_STATUS;
    private String SET_INBOUND_WORKFLOW_EVENT_STATUS_ACCESSOR;
    private String RETRIEVE_EXPIRED_WORKFLOW_EVENTS; 
    private String RETRIEVE_EXPIRED_WORKFLOW_EVENTS_ACCESSOR; 
    private String RESET_WORKFLOW_EXPIRATION_DATETIME; 
    private String RESET_WORKFLOW_EXPIRATION_DATETIME_ACCESSOR; 
    private String RETRIEVE_WORKFLOW_RESPONSE; 
    private String RETRIEVE_WORKFLOW_RESPONSE_ACCESSOR; 
    private String RETRIEVE_WAITING_WORKFLOW_UUID;  
    private String RETRIEVE_WAITING_WORKFLOW_UUID_ACCESSOR;  
    private String RETRIEVE_WIP_REF_COUNT;
    private String RETRIEVE_WIP_REF_COUNT_ACCESSOR;
    private String JOIN_LOAD_FAILED_STATES_WITH_MESSAGE;
    private String JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR;
	private String UPGRADE_TIME_OF_FAILED_STATES;
	private String UPGRADE_TIME_OF_FAILED_STATES_ACCESSOR;
	
	private String GET_LAST_QUEUE_INDEX_FOR_CONNECTOR;
	private String GET_LAST_QUEUE_INDEX_FOR_CONNECTOR_ACCESSOR;
	private String GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX;
	private String GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR;

	private String ALL_DISTINCT_STATE_OWNER_NAMES;
	private String ALL_DISTINCT_STATE_OWNER_NAMES_ACCESSOR;
	private String ALL_DISTINCT_CALLING_COLLAB_NAMES;
	private String ALL_DISTINCT_CALLING_COLLAB_NAMES_ACCESSOR;
	private static String MESSAGE_CHUNK_TO_BLOBID_STR;
	private static String SQUERY_STATE_MESSAGE_FOR_OWNER_AND_CONNECTOR;
	
	private String UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX;
	private String UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR;
	private String INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX;
	private String INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR;

	private String COUNT_EVENTS_BY_OWNER;
	private String COUNT_EVENTS_BY_OWNER_ACCESSOR;
	private String COUNT_EVENTS_BY_OWNERSTATE;
	private String COUNT_EVENTS_BY_OWNERSTATE_ACCESSOR;
	private String RETRIEVE_BY_OWNER;
	private String RETRIEVE_BY_OWNER_ACCESSOR;
	private String UPDATE_STATUS_BY_KEYS;
	private String UPDATE_STATUS_BY_KEYS_ACCESSOR;
	private String RETRIEVE_ALL_EVENTS_SORTED;
	private String RETRIEVE_ALL_EVENTS_SORTED_ACCESSOR;
		
	public static final String JOIN_LOAD_FAILED_STATES_RESULT_SET =
		" s.stateOwnerName, s.connectorName, s.queueIndex, s.objectStatus, m.messageChunk, " +
		"o.busObjName, o.busObjVerb, s.failureDateTime, s.expirationDateTime, s.scenarioName, s.scenarioState, s.UUID, " +
		" s.callingCollabName";

	public static final String JOIN_LOAD_FAILED_STATES_WITH_CLAUSE = " order by s.connectorName, s.stateOwnerName, s.queueIndex ";

    // for DB migration
    public static final String STATE_TABLE_NAME = "CxPBusObjState";
    public static final CxVersion STATE_TABLE_VERSION_NUMBER = new CxVersion(4, 2, 0);
    public static final String MESSAGE_TABLE_NAME = "CxPBusObjMessage";
    public static final CxVersion MESSAGE_TABLE_VERSION_NUMBER = new CxVersion(4, 2, 0);
	
	public static final String SUBSYSTEM_DBMS =	"WIP_DBMS";
	public static final String SUBSYSTEM_NAME =	"WIP_SERVICE";
	public static final int MESSAGE_CHUNK_LENGTH = 254;
    
    public static final short BY_CONNECTOR = 1;
    public static final short BY_OWNER = 2;

    // delimiter that may end a stored message chunk
    private static final String DELIM = "\u0005"; 
	
	public PersistentBusObjState() {
		initAccessors(true);
		initSpecialAccessors();
        initSubQueryStrings();
	}
	
	private PersistentBusObjState(CxVector obj) throws PersistentBusObjStateException {
		initAccessors(true);
		initSpecialAccessors(true);
        initSubQueryStrings();
		mapFromVector(obj);
	}
	
	private PersistentBusObjState(CxVector obj, boolean chunkOnly)  throws PersistentBusObjStateException {
		mapMsgFromVector(obj);
	}

    
	public void initAccessors() {
		initAccessors(false);
	}
	
	public void initAccessors(boolean skipAccessors) {
		myTableName = STATE_TABLE_NAME;
		subsystemName = SUBSYSTEM_NAME;
		subsystemDbms = SUBSYSTEM_DBMS;
		DELETE = "PBOSDelete";
		WRITE = "PBOSWrite";
		RETRIEVE = "PBOSRetrieve";
		UPDATE = "PBOSUpdate";
		PREDICATE_RETRIEVE = "PBOSPredRetrieve";
		
		if (!skipAccessors) {
			RETRIEVE_ACCESSOR =
				"select * from CxPBusObjState order by queueIndex";
	
			RETRIEVE_ACCESSOR_WITH_PREDICATE =
				"select * from CxPBusObjState where stateOwnerName = ? and " +
				"objectStatus = ? order by queueIndex";
	
			WRITE_ACCESSOR = 
				"insert into CxPBusObjState values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
			DELETE_ACCESSOR =
				"delete from CxPBusObjState " +
				"where stateOwnerName = ? " +
				"and connectorName = ? " +
				"and queueIndex = ?";
	
			UPDATE_ACCESSOR =
				"update CxPBusObjState set objectStatus = ?, failureDateTime = ? " +
				"where stateOwnerName = ? " +
				"and connectorName = ? " +
				"and queueIndex = ?";
		}
	}
	

	public void initSpecialAccessors() {
		initSpecialAccessors(false);
	}
	
	public void initSpecialAccessors(boolean skipAccessors){	
		COUNTSTATES = "PBOSCountStates";
		COUNT_PRED_STATES = "PBOSCountFailedStates";
		RETRIEVE_STATES_FOR_CONNECTOR = "PBOSGetConnectorStates";
		RETRIEVE_STATES = "PBOSGetWorkingStates";
		GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX = "PBOSGetConnectorStateForQueueIndex";
		UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX = "PBOSUnresolvedEventsForConnectorStateForQueueIndex";
		INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX = "PBOSInTransitRuntimeEventsForConnectorStateForQueueIndex";
	
		DELETE_STATE_MESSAGE =
		    "PBOSDeleteMessage" ;

		INSERT_STATE_MESSAGE =
		    "PBOSInsertMessage" ;
		
		GET_STATE_MESSAGE =
		    "PBOSGetMessage" ;
		
		GET_LAST_QUEUE_INDEX_FOR_CONNECTOR =
			"PBOSLastQIndexForConn";

		UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR =
			"PBOSGetReubmissionInprogress";

		UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER =
			"PBOSUpdateReubmissionInprogress";

        SET_WORKFLOW_EXPIRATION_DATETIME = "PBOSSetWorkflowExpirationDateTime"; 
        SET_WAITING_WORKFLOW_EVENT_STATUS = "PBOSSetWaitingWorkflowEventStatus";
        SET_INBOUND_WORKFLOW_EVENT_STATUS = "PBOSSetInboundWorkflowEventStatus"; 
        RETRIEVE_EXPIRED_WORKFLOW_EVENTS = "PBOSRetrieveExpiredWorkflowEvents"; 
        RESET_WORKFLOW_EXPIRATION_DATETIME = "PBOSResetWorkflowExpirationDateTime";
        RETRIEVE_WORKFLOW_RESPONSE = "PBOSRetrieveWorkflowResponse";
        RETRIEVE_WAITING_WORKFLOW_UUID = "PBOSRetrieveWaitingWorkflowUUID";
        RETRIEVE_WIP_REF_COUNT = "PBOSRetrieveWIPRefCount";
        ALL_DISTINCT_STATE_OWNER_NAMES = "PBOSGetStateOwnerNames";
        ALL_DISTINCT_CALLING_COLLAB_NAMES = "PBOSGetCallingCollabNames";
		COUNT_EVENTS_BY_OWNERSTATE = "PBOSGetCountForAOwnerSpecificStatus";
		COUNT_EVENTS_BY_OWNER = "PBOSGetCountForAOwner";
		RETRIEVE_BY_OWNER = "PBOSGetRecoveryStateForAOwner";
		UPDATE_STATUS_BY_KEYS = "PBOSUpdateStatusByKeys";
		RETRIEVE_ALL_EVENTS_SORTED = "PBOSRetrieveAllEventsSorted";

		if(skipAccessors)
		    return ;
			
		COUNTSTATES_ACCESSOR =
			"select count(*) from CxPBusObjState " +
			"where connectorName = ? and queueIndex = ?";
			
		COUNT_PRED_STATES_ACCESSOR = 
			"select count(*) from CxPBusObjState " +
			"where connectorName = ? and queueIndex = ? and objectStatus = ?";
			
		RETRIEVE_STATES_FOR_CONNECTOR_ACCESSOR =
			"select * from CxPBusObjState " +
			"where connectorName = ? and " +
			"objectStatus = ? order by queueIndex";
			
		RETRIEVE_STATES_ACCESSOR =
			"select * from CxPBusObjState " +
			"where objectStatus = ? order by queueIndex";
		
		GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR =
			"select * from CxPBusObjState " +
			"where connectorName = ? and queueIndex = ? and " +
			"objectStatus = ?";
		
		DELETE_STATE_MESSAGE_ACCESSOR =
		    "delete from CxPBusObjMessage " +
			"where stateOwnerName = ? " +
			"and connectorName = ? and queueIndex = ?";
			   
		INSERT_STATE_MESSAGE_ACCESSOR =
		    "insert into CxPBusObjMessage values(?,?,?,?,?)" ;
		GET_STATE_MESSAGE_ACCESSOR =
		    "select * from CxPBusObjMessage where stateOwnerName = ? and connectorName = ? and queueIndex = ? "; 
		UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR_ACCESSOR =
			"update CxPBusObjState " +
			"set objectStatus = ? " +
			"where connectorName = ? and " +
			"objectStatus = ?";
		
		UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER_ACCESSOR =
			"update CxPBusObjState " +
			"set objectStatus = ? " +
			"where stateOwnerName = ? and " +
			"objectStatus = ?";
	
		GET_LAST_QUEUE_INDEX_FOR_CONNECTOR_ACCESSOR =
			"select max(queueIndex) from CxPBusObjState where connectorName = ?";

		COUNT_EVENTS_BY_OWNER_ACCESSOR =
			"select count(*) from CxPBusObjState "+
			"where stateOwnerName = ? and "+
			"objectStatus != 2";
			
		COUNT_EVENTS_BY_OWNERSTATE_ACCESSOR = 
			"select count(*) from CxPBusObjState "+
			"where stateOwnerName = ? and " +
			"objectStatus = ?";
		
		RETRIEVE_BY_OWNER_ACCESSOR =
			"select * from CxPBusObjState "+ 
			"where ((stateOwnerName = ? and callingCollabName is NULL) "+
			"or callingCollabName = ? ) and "+
			"objectStatus != 2 order by queueIndex";
			
		UPDATE_STATUS_BY_KEYS_ACCESSOR =
			"update CxPBusObjState "+ 
			"set objectStatus = ?, UUID = ? "+ 
			" where connectorName = ? and " + 
			"queueIndex = ? "+
			" and stateOwnerName = ?";

			
        SET_WORKFLOW_EXPIRATION_DATETIME_ACCESSOR =
            "update CxPBusObjState "+
            "set objectStatus = ?, failureDateTime = ?, expirationDateTime = ?, "+
            " scenarioName = ?, scenarioState = ?, UUID = ?, "+ 
            " callingCollabName = ? "+
            " where connectorName = ? and "+
            "queueIndex = ? "+
            " and stateOwnerName = ?";
            
        SET_WAITING_WORKFLOW_EVENT_STATUS_ACCESSOR =
            "update CxPBusObjState "+
            "set objectStatus = ?, failureDateTime = ? "+
            "where objectStatus = 11 and " +
            "uuid = ? and "+
            "callingCollabName = ? and "+
            "scenarioName = ? and "+
            "scenarioState = ?";
            
        SET_INBOUND_WORKFLOW_EVENT_STATUS_ACCESSOR =
            "update CxPBusObjState "+
            "set objectStatus = ?, failureDateTime = ? "+
            "where objectStatus = 11 and " +
            "uuid = ?";
            
        RETRIEVE_EXPIRED_WORKFLOW_EVENTS_ACCESSOR =
            "select * from CxPBusObjState a "+ 
            " where a.objectStatus = 11 and "+
            "a.expirationDateTime is not null and "+
            "a.expirationDateTime < ?";
            
        RESET_WORKFLOW_EXPIRATION_DATETIME_ACCESSOR =
            "update CxPBusObjState "+
            "set expirationDateTime = ? "+
            " where objectStatus = 11 and "+
            "expirationDateTime is not null and "+
            "expirationDateTime < ?";
            
        RETRIEVE_WORKFLOW_RESPONSE_ACCESSOR = 
            "select * from CxPBusObjState where "+
            "objectStatus = 12 and "+
            "uuid = ?";
            
        RETRIEVE_WAITING_WORKFLOW_UUID_ACCESSOR = 
            "select * from CxPBusObjState where "+
            "objectStatus = 11 and "+
            "stateOwnerName = ? and "+
            "connectorName = ? and "+
            "queueIndex = ?";

 		RETRIEVE_WIP_REF_COUNT_ACCESSOR =
			"select count(*) from CxPBusObjState where connectorName = ? and queueIndex = ?";

		GET_LAST_QUEUE_INDEX_FOR_CONNECTOR_ACCESSOR =
			"select max(queueIndex) from CxPBusObjState where connectorName = ?";

		UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR =
			"select * from CxPBusObjState where connectorName = ? and queueIndex = ? "+
			" and objectStatus in (?, ?, ?, ?, ?) ";
						
		INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR =
			"select * from CxPBusObjState where connectorName = ? and queueIndex = ? "+
			" and objectStatus = ? ";

        ALL_DISTINCT_STATE_OWNER_NAMES_ACCESSOR = 
			"select distinct stateOwnerName from CxPBusObjState";
        
        ALL_DISTINCT_CALLING_COLLAB_NAMES_ACCESSOR = 
			"select distinct callingCollabName from CxPBusObjState";
		
		RETRIEVE_ALL_EVENTS_SORTED_ACCESSOR = 
			"select queueIndex from CxPBusObjState where connectorName = ? "+ 
			"and objectStatus != 1 order by queueIndex"; 
	}	
      
	/**
	 * Register the special methods used by PersistentBusObjState
	 *
	 * @param session the database connection
     * @throws PersistentBusObjStateException
	 */
	public void registerSpecialAccessors(PersistentSession session)
	    throws PersistentBusObjStateException {
		try {
			if (session.isAccessorRegistered(COUNTSTATES) == false) {
				session.registerAccessor(COUNTSTATES, COUNTSTATES_ACCESSOR);
			}
			if (session.isAccessorRegistered(COUNT_PRED_STATES) == false) {
				session.registerAccessor(
					COUNT_PRED_STATES,
					COUNT_PRED_STATES_ACCESSOR);
			}
			if (session.isAccessorRegistered(RETRIEVE_STATES_FOR_CONNECTOR)
				== false) {
				session.registerAccessor(
					RETRIEVE_STATES_FOR_CONNECTOR,
					RETRIEVE_STATES_FOR_CONNECTOR_ACCESSOR);
			}
			if (session.isAccessorRegistered(RETRIEVE_STATES) == false) {
				session.registerAccessor(RETRIEVE_STATES, RETRIEVE_STATES_ACCESSOR);
			}
			if(session.isAccessorRegistered(DELETE_STATE_MESSAGE) == false){
		           session.registerAccessor(DELETE_STATE_MESSAGE, DELETE_STATE_MESSAGE_ACCESSOR);
			}
			if(session.isAccessorRegistered(INSERT_STATE_MESSAGE) == false){
		           session.registerAccessor(INSERT_STATE_MESSAGE, INSERT_STATE_MESSAGE_ACCESSOR);
			}
			if(session.isAccessorRegistered(GET_STATE_MESSAGE) == false){
		           session.registerAccessor(GET_STATE_MESSAGE, GET_STATE_MESSAGE_ACCESSOR);
			}
			if (session.isAccessorRegistered(GET_LAST_QUEUE_INDEX_FOR_CONNECTOR)
				== false) {
				session.registerAccessor(
					GET_LAST_QUEUE_INDEX_FOR_CONNECTOR,
					GET_LAST_QUEUE_INDEX_FOR_CONNECTOR_ACCESSOR);
			}
			if (session.isAccessorRegistered(GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX)
				 == false) {
				session.registerAccessor(
					GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX,
					GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR);
			}
			if (session.isAccessorRegistered(UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX) == false) {
				session.registerAccessor(UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX, UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR);
			}
			if (session.isAccessorRegistered(INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX) == false) {
				session.registerAccessor(INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX, INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX_ACCESSOR);
			}
			if (session.isAccessorRegistered(UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR)
				 == false) {
				session.registerAccessor(
					UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR,
					UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR_ACCESSOR) ;	
			} 
			if (session.isAccessorRegistered(UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER)
				 == false) {
				session.registerAccessor(
					UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER,
					UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER_ACCESSOR) ;	
			} 
            if (session.isAccessorRegistered(SET_WORKFLOW_EXPIRATION_DATETIME)
                 == false) {
                session.registerAccessor(
                    SET_WORKFLOW_EXPIRATION_DATETIME,
                    SET_WORKFLOW_EXPIRATION_DATETIME_ACCESSOR) ;
            }
           
            if (session.isAccessorRegistered(SET_WAITING_WORKFLOW_EVENT_STATUS)
                 == false) {
                session.registerAccessor(
                    SET_WAITING_WORKFLOW_EVENT_STATUS,
                    SET_WAITING_WORKFLOW_EVENT_STATUS_ACCESSOR) ;
            }
            
            if (session.isAccessorRegistered(SET_INBOUND_WORKFLOW_EVENT_STATUS)
                 == false) {
                session.registerAccessor(
                    SET_INBOUND_WORKFLOW_EVENT_STATUS,
                    SET_INBOUND_WORKFLOW_EVENT_STATUS_ACCESSOR) ;
            }
            if (session.isAccessorRegistered(RETRIEVE_EXPIRED_WORKFLOW_EVENTS)
                 == false) {
                session.registerAccessor(
                    RETRIEVE_EXPIRED_WORKFLOW_EVENTS,
                    RETRIEVE_EXPIRED_WORKFLOW_EVENTS_ACCESSOR) ;
            }
           
            if (session.isAccessorRegistered(RESET_WORKFLOW_EXPIRATION_DATETIME)
                 == false) {
                session.registerAccessor(
                    RESET_WORKFLOW_EXPIRATION_DATETIME,
                    RESET_WORKFLOW_EXPIRATION_DATETIME_ACCESSOR) ;
            }
           
            if (session.isAccessorRegistered(RETRIEVE_WORKFLOW_RESPONSE)
                 == false) {
                session.registerAccessor(
                    RETRIEVE_WORKFLOW_RESPONSE,
                    RETRIEVE_WORKFLOW_RESPONSE_ACCESSOR) ;
            }
            
            if (session.isAccessorRegistered(RETRIEVE_WAITING_WORKFLOW_UUID)
                 == false) {
                session.registerAccessor(
                    RETRIEVE_WAITING_WORKFLOW_UUID,
                    RETRIEVE_WAITING_WORKFLOW_UUID_ACCESSOR) ;
            }

			if (session.isAccessorRegistered(RETRIEVE_WIP_REF_COUNT)
				 == false) {
				session.registerAccessor(
					RETRIEVE_WIP_REF_COUNT,
					RETRIEVE_WIP_REF_COUNT_ACCESSOR) ;	
			} 
            if (session.isAccessorRegistered(ALL_DISTINCT_STATE_OWNER_NAMES)
                 == false) {
                session.registerAccessor(
                    ALL_DISTINCT_STATE_OWNER_NAMES,
                    ALL_DISTINCT_STATE_OWNER_NAMES_ACCESSOR) ;
            }
           
            if (session.isAccessorRegistered(ALL_DISTINCT_CALLING_COLLAB_NAMES)
                 == false) {
                session.registerAccessor(
                    ALL_DISTINCT_CALLING_COLLAB_NAMES,
                    ALL_DISTINCT_CALLING_COLLAB_NAMES_ACCESSOR) ;
            }
			if (session.isAccessorRegistered(COUNT_EVENTS_BY_OWNER)
				 == false) {
				session.registerAccessor(
					COUNT_EVENTS_BY_OWNER,
					COUNT_EVENTS_BY_OWNER_ACCESSOR) ;
			}
			if (session.isAccessorRegistered(COUNT_EVENTS_BY_OWNERSTATE)
				 == false) {
				session.registerAccessor(
					COUNT_EVENTS_BY_OWNERSTATE,
					COUNT_EVENTS_BY_OWNERSTATE_ACCESSOR) ;
			}
			if (session.isAccessorRegistered(RETRIEVE_BY_OWNER)
				 == false) {
				session.registerAccessor(
					RETRIEVE_BY_OWNER,
					RETRIEVE_BY_OWNER_ACCESSOR) ;
			}
			if (session.isAccessorRegistered(UPDATE_STATUS_BY_KEYS)
				 == false) {
				session.registerAccessor(
					UPDATE_STATUS_BY_KEYS,
					UPDATE_STATUS_BY_KEYS_ACCESSOR) ;
			}
			if (session.isAccessorRegistered(RETRIEVE_ALL_EVENTS_SORTED)
				 == false) {
				session.registerAccessor(
					RETRIEVE_ALL_EVENTS_SORTED,
					RETRIEVE_ALL_EVENTS_SORTED_ACCESSOR) ;
			}

        } catch (DuplicateAccessorException dae) {
            /* duplicate accessor ignore */
        } catch (PersistentSessionException pse) {
            throw new PersistentBusObjStateException(msg.generateMsg(2004, 8,
			    getMyTableName(), pse.getMessage()));
        }      			
	}

    /**
     * Initialize the join accessor used when loading and counting events
     * together with their messages.
     */
    public void initJoinAccessors() {
        JOIN_LOAD_FAILED_STATES_WITH_MESSAGE = "PBOSLoadFailedStatesWithMessage";
		
        switch (getConfiguredDbms()) {
            case 1 :
            case 2 :
                JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR =
                    " from CxWIPObjects o, CxPBusObjState s, CxPBusObjMessage m where  "+
                    "s.StateOwnerName *= m.StateOwnerName and "+
                    "s.ConnectorName = o.ConnectorName and  "+
                    "s.QueueIndex = o.QueueIndex and "+
                    "s.ConnectorName *= m.ConnectorName and "+
                    "s.QueueIndex *= m.QueueIndex ";
                    break;
            case 3 :
                JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR =
                    " from CxWIPObjects o, CxPBusObjState s, CxPBusObjMessage m where  "+
                    "m.StateOwnerName (+)= s.StateOwnerName and "+
                    "s.ConnectorName = o.ConnectorName and  "+
                    "s.QueueIndex = o.QueueIndex and "+
                    "m.ConnectorName (+)= s.ConnectorName and "+
                    "m.QueueIndex (+)= s.QueueIndex ";
                    break;
            case 5 :
                JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR =
                    " from CxPBusObjState s left outer join CxPBusObjMessage m on  "+
                    "s.StateOwnerName = m.StateOwnerName and "+
                    "s.ConnectorName = m.ConnectorName and "+
                    "s.QueueIndex = m.QueueIndex  "+
                    "inner join CxWIPObjects o on  "+
                    "s.ConnectorName = o.ConnectorName and  "+
                    "s.QueueIndex = o.QueueIndex ";
        }
        
    }
    
   	private void initSubQueryStrings()
	{
	    if(subQueriesInitialized)
	        return;
	    
	   int dbms = getConfiguredDbms();
	   
	   if (dbms == 1)
	       MESSAGE_CHUNK_TO_BLOBID_STR = "CONVERT(numeric, messageChunk)";
	   else if (dbms == 3)
	           MESSAGE_CHUNK_TO_BLOBID_STR = "TO_NUMBER(messageChunk)";
	   else if (dbms == 4)
	           MESSAGE_CHUNK_TO_BLOBID_STR = "CAST(messageChunk) as SERIAL8 ";
	   else if (dbms == 5)
	           MESSAGE_CHUNK_TO_BLOBID_STR = "INT(messageChunk)";
	   
	   SQUERY_STATE_MESSAGE_FOR_OWNER_AND_CONNECTOR = " = (select " + MESSAGE_CHUNK_TO_BLOBID_STR + " from " 
	   														+ MESSAGE_TABLE_NAME + " where stateOwnerName = ? "
															+ "and connectorName = ? and queueIndex = ?)";
	   
	   subQueriesInitialized = true;
	}

	/**
	 * Register the accessor that stamps the failure time of failed
	 * states during a schema upgrade. Used by upgradeStateTable.
	 * 
	 * @param session PersistentSession the session object
     * @throws PersistentBusObjStateException
     */
	public void setupTempUpgrdAccessor(PersistentSession session) throws PersistentBusObjStateException
	{
		UPGRADE_TIME_OF_FAILED_STATES =
				"PBOSUpgradeFailureTime";

		UPGRADE_TIME_OF_FAILED_STATES_ACCESSOR =
			"update CxPBusObjState set failureDateTime = ? where objectStatus = 2";

		try {
			session.registerAccessor(UPGRADE_TIME_OF_FAILED_STATES, UPGRADE_TIME_OF_FAILED_STATES_ACCESSOR);
		} catch (DuplicateAccessorException dae) {
			/* duplicate accessor ignore */
		} catch (PersistentSessionException pse) {
			throw new PersistentBusObjStateException(msg.generateMsg(2004, 8,
				getMyTableName(), pse.getMessage()));
		}
	}

    private void addNewIndices(PersistentSession sess) throws PersistentBusObjStateException 
    {
		addNewStateTableIndices(sess);
        addNewMessageTableIndices(sess);
    }
    
    private void addNewMessageTableIndices(PersistentSession sess) throws PersistentBusObjStateException 
    {
    	try{
    		if((getConfiguredDbms() == 5 && !sess.existsIndex(null, MESSAGE_TABLE_NAME, "PBusObjMessageIdx2")) || 
    				(!sess.existsIndex(null, MESSAGE_TABLE_NAME, "PBusObjMessageIndex2") && 
						  getConfiguredDbms() != 5))
			{
				if(getConfiguredDbms() == 1)
					sess.executeImmediate("create unique clustered index PBusObjMessageIndex2 on "+MESSAGE_TABLE_NAME+"(stateOwnerName, connectorName, queueIndex)");
				else if (getConfiguredDbms() == 3)
					sess.executeImmediate("create unique index PBusObjMessageIndex2 on "+MESSAGE_TABLE_NAME+"(stateOwnerName, connectorName, queueIndex)");
				else if (getConfiguredDbms() == 5)
					sess.executeImmediate("create unique index PBusObjMessageIdx2 on "+MESSAGE_TABLE_NAME+
						"(stateOwnerName, connectorName, queueIndex) cluster allow reverse scans");
			}
    	}catch (PersistentSessionException pse){
    		 throw new PersistentBusObjStateException(msg.generateMsg(2004, 8,
			    getMyTableName(), pse.getMessage()));
    	}
    }
    
     private void addNewStateTableIndices(PersistentSession sess) throws PersistentBusObjStateException 
    {
		try{
			if (!sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex2"))
							sess.executeImmediate("create unique index PBusObjStateIndex2 on "+STATE_TABLE_NAME+"(objectStatus, stateOwnerName, connectorName, queueIndex, failureDateTime)");		
			
			 if (!sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex3"))
			 	sess.executeImmediate("create index PBusObjStateIndex3 on "
			 			+STATE_TABLE_NAME+"(connectorName, objectStatus)");
			
			 if (!sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex4"))
            	sess.executeImmediate("create index PBusObjStateIndex4 on "
                        +STATE_TABLE_NAME+"(connectorName, queueIndex, objectStatus)");
		}catch (PersistentSessionException pse){
    		 throw new PersistentBusObjStateException(msg.generateMsg(2004, 8,
			    getMyTableName(), pse.getMessage()));
    	}
    }

    
    /*
     * Schema creation methods
     */

	/**
	 * Create the schema, using the given PersistentSession.
	 *
	 * @param sess the PersistentSession for the connection
     * @throws PersistentBusObjStateException
     */
		public void createSchema(PersistentSession sess)
	     throws PersistentBusObjStateException {
 		createStateTable(sess);
 		createMessageTable(sess);
        addNewIndices(sess);
	}

	
    /**
     * Create the state table associated with this entity.
     *
     * @param sess the PersistentSession for the connection
     * @throws PersistentBusObjStateException
     */
    private void createStateTable(PersistentSession sess)
        throws PersistentBusObjStateException {
        try {
            CxContext.log.logMsg(
                CxContext.msgs.generateMsg(
                    5029,
                    2,
                    "event management",
                    STATE_TABLE_NAME));
            
          switch(getConfiguredDbms()) {
            case 1 :
            case 2 :
                sess.executeImmediate(
                    "create table "+STATE_TABLE_NAME+" "+
                    "(stateOwnerName varchar(255), connectorName varchar(255), "+
                    "queueIndex int, objectStatus int, "+
                    "failureDateTime datetime null, "+
                    "expirationDateTime datetime null, "+
                    "scenarioName nvarchar(255) null, "+
                    "scenarioState int, "+
                    "UUID nvarchar(80) null, "+
	       			"eventSeqKey  int not null default 0, " +
                    "callingCollabName nvarchar(255) null)");
                sess.executeImmediate(
                    "create unique clustered index PBusObjStateIndex "+
                    "on "+STATE_TABLE_NAME+"(stateOwnerName, connectorName, queueIndex)");
                break;
            case 3 :
                    sess.executeImmediate(
                        "create table "+STATE_TABLE_NAME+" "+
                        "(stateOwnerName varchar(255), connectorName varchar(255), "+
                        "queueIndex int, objectStatus int, "+
                        "failureDateTime date null, "+
                        "expirationDateTime date null, "+
                        "scenarioName varchar(255) null, "+
                        "scenarioState int, "+
                        "UUID varchar(80) null, "+
                        "eventSeqKey  int default 0 not null,  "+
                        "callingCollabName varchar(255) null)");
                    sess.executeImmediate(
                        "create unique index PBusObjStateIndex "+
                        "on "+STATE_TABLE_NAME+"(stateOwnerName, connectorName, queueIndex)");
                    break;
            case 5 :
                    sess.executeImmediate(
                        "create table "+STATE_TABLE_NAME+" "+
                        "(stateOwnerName varchar(255), connectorName varchar(255), "+
                        "queueIndex int, objectStatus int, "+
                        "failureDateTime timestamp default null, "+
                        "expirationDateTime timestamp default null, "+
                        "scenarioName varchar(255) default null, "+
                        "scenarioState int, "+
                        "UUID varchar(80) default null, "+
                        "eventSeqKey  int not null default 0,  "+
                        "callingCollabName varchar(255) default null)");
                    sess.executeImmediate(
                        "create unique index PBusObjStateIndex "+
                        "on "+STATE_TABLE_NAME+"(stateOwnerName, connectorName, queueIndex) "+
                        "cluster allow reverse scans");
                    break;
            default:
             throw new PersistentBusObjStateException(msg.generateMsg(2139, 6));
          }
            insertVersion(STATE_TABLE_NAME, STATE_TABLE_VERSION_NUMBER);
        } catch (InterchangeExceptions ie) {
            CxVector args = new CxVector(2);
            args.addElement(myTableName);
            args.addElement(ie.getMessage());
            throw new PersistentBusObjStateException(msg.generateMsg(2004, 8, args));
        }
    }

    /**
     * Create the message table associated with this entity.
     *
     * @param sess the PersistentSession for the connection
     * @throws PersistentBusObjStateException
     */
	private void createMessageTable(PersistentSession sess)
	    throws PersistentBusObjStateException {
	    
		try {
		    CxContext.log.logMsg(CxContext.msgs.generateMsg(5029, 2, "event management", MESSAGE_TABLE_NAME));

		    switch(getConfiguredDbms()) {
		        case 1 :
		        case 2 :
		            sess.executeImmediate("create table "+MESSAGE_TABLE_NAME+
		                    " (messageIndex int, "+
		                    "messageChunk nvarchar(255), " +
		                    "stateOwnerName varchar(255), connectorName varchar(255), queueIndex int)");
		            break;
		        case 5 :
		            sess.executeImmediate("create table "+MESSAGE_TABLE_NAME+
		                    " (messageIndex int, "+
		                    "messageChunk varchar(255), " +
		                    "stateOwnerName varchar(255), connectorName varchar(255), queueIndex int)");
		            break;
		        case 3 :
		            sess.executeImmediate("create table "+MESSAGE_TABLE_NAME+
		                    " (messageIndex int, "+
		                    "messageChunk varchar(255), " +
		                    "stateOwnerName varchar(255), connectorName varchar(255), queueIndex int)");
		            break;
		        case 4 :
		            sess.executeImmediate("create table "+MESSAGE_TABLE_NAME+
		                    " (messageIndex int, "+
		                    "messageChunk varchar(255), " +
		                    "stateOwnerName varchar(255), connectorName varchar(255),  queueIndex int)");
		            break;
		        default:
		            throw new PersistentBusObjStateException(msg.generateMsg(2139, 6));
		    }
			
			insertVersion(MESSAGE_TABLE_NAME, MESSAGE_TABLE_VERSION_NUMBER);
		}
		catch (InterchangeExceptions ie) {
		    CxVector args = new CxVector(2);
		    args.addElement(myTableName);
		    args.addElement(ie.getMessage());
		    throw new PersistentBusObjStateException(msg.generateMsg(2004, 8, args));
		}
	}

	
    /*
     * Schema upgrade methods
     */

	/**
	 * @param sess an open database session
	 * @param existingTables the tables that currently exist in the database
     * @throws PersistentBusObjStateException
     */
		public boolean upgrade(PersistentSession sess, CxVector existingTables)
	     throws PersistentBusObjStateException {
		    
		boolean updated = false;

		// check to see if the state table exists
		try {
		    if (!RepositoryEntity.containsIgnoreCase(existingTables, STATE_TABLE_NAME)) {
		        // the table doesn't exist yet, so we need to create it.
		        createSchema(sess);
		    } 
		    else {
		        // get the version number for the state table
		        CxVersion version = getVersion(STATE_TABLE_NAME);
			
    		    if (version == null) {
    		        /*
    		         * No version is recorded for the state table.  Record the
    		         * current version in the table version table.
    		         */
					insertVersion(STATE_TABLE_NAME, STATE_TABLE_VERSION_NUMBER);

					// upgrade only when the message table is missing as well
					if (!RepositoryEntity.containsIgnoreCase(existingTables, MESSAGE_TABLE_NAME)) {
						updated |= upgradeStateTable(sess, version);
					}
    		    } else {
      		        // the state table already exists.
					if (version.compareTo(STATE_TABLE_VERSION_NUMBER) < 0) {
                        updated |= upgradeStateTable(sess, version);
    		        }
    		    }
		    }
		} catch (InterchangeExceptions ie) {
		    CxVector args = new CxVector(2);
		    args.addElement(STATE_TABLE_NAME);
		    args.addElement(ie.getMessage());
		    throw new PersistentBusObjStateException(msg.generateMsg(2164, 8, args));
		}

		// check to see if the message table exists
		try {
		    if (!RepositoryEntity.containsIgnoreCase(existingTables, MESSAGE_TABLE_NAME)) {
		        // the table doesn't exist yet, so we need to create it.
		        createMessageTable(sess);
		    } 
		    else {
		        // get the version number for the message table
		        CxVersion version = getVersion(MESSAGE_TABLE_NAME);
			
			    if (version == null) {
					insertVersion(MESSAGE_TABLE_NAME, MESSAGE_TABLE_VERSION_NUMBER);
		 	    } else {
    		        // the message table already exists.
					if (version.compareTo(MESSAGE_TABLE_VERSION_NUMBER) < 0) {
                		updated |= upgradeMessageTable(sess, version);
    		        }
    		    }
		    }
		} catch (InterchangeExceptions ie) {
		    CxVector args = new CxVector(2);
		    args.addElement(MESSAGE_TABLE_NAME);
		    args.addElement(ie.getMessage());
		    throw new PersistentBusObjStateException(msg.generateMsg(2164, 8, args));
		}
		
		addNewIndices(sess);

		try {
			insertVersion(MESSAGE_TABLE_NAME, MESSAGE_TABLE_VERSION_NUMBER);
    		insertVersion(STATE_TABLE_NAME, STATE_TABLE_VERSION_NUMBER);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}

		return updated;
	}
	
	private boolean upgradeStateTable(PersistentSession sess, CxVersion version)
	    throws InterchangeExceptions {
		boolean retVal = false;
		// versions before 1.2 have no objectStatus field
		if ((version == null)
	        || ((version.compareTo(new CxVersion(1, 2, 0)) < 0)
		    && (STATE_TABLE_VERSION_NUMBER.compareTo(new CxVersion(1, 2, 0)) >= 0))) {
		    
		    switch(getConfiguredDbms()) {
            case 1 :
            case 2 :
                sess.executeImmediate(
                    "alter table "+STATE_TABLE_NAME+" "+
                    "add objectStatus int null "+
                	"default "+Integer.toString(1));
                break;
            case 3 :
                sess.executeImmediate(
                    "alter table "+STATE_TABLE_NAME+" "+
                    "add ("+
                    "objectStatus int "+
                    "default "+Integer.toString(1)+")");
                break;
            case 4 :
                sess.executeImmediate(
                    "alter table "+STATE_TABLE_NAME+" "+
                    "add objectStatus int "+
                	"default "+Integer.toString(1));
                break;
            default:
             throw new PersistentBusObjStateException(msg.generateMsg(2139, 6));
          }
          retVal = true;
		}
		// versions before 1.3.2 need the failureDateTime field
		if ((version == null) ||
		    ((version.compareTo(new CxVersion(1, 3, 2)) < 0) &&
		    (STATE_TABLE_VERSION_NUMBER.compareTo(new CxVersion(1, 3, 2)) >= 0))) {
		    try {
		        switch(getConfiguredDbms()) {
		            case 1 :
		            case 2 :
		                sess.executeImmediate(
		                    "alter table "+STATE_TABLE_NAME+" "+
		                    "add failureDateTime datetime null");
		                break;
		            case 3 :
		                sess.executeImmediate(
		                    "alter table "+STATE_TABLE_NAME+" "+
		                    "add (failureDateTime date)");
		                break;
		            case 4 :
		                sess.executeImmediate(
		                    "alter table "+STATE_TABLE_NAME+" "+
		                    "add failureDateTime datetime");
		                break;
		            default:
		            throw new PersistentBusObjStateException(msg.generateMsg(2139, 6));
		        }
		        
				// stamp the existing failed states with the current time
				setupTempUpgrdAccessor(sess);
                CxVector timeStamp = new CxVector(1);
                timeStamp.addElement(
                    new java.sql.Timestamp(System.currentTimeMillis()));
                sess.doService(UPGRADE_TIME_OF_FAILED_STATES, timeStamp);

		        retVal = true;
			} catch (InterchangeExceptions ie) {
				throw ie;
			}
		}

        // versions before 4.2.0 need the workflow fields
        if ((version == null) ||
            ((version.compareTo(new CxVersion(4, 2, 0)) < 0) &&
            (STATE_TABLE_VERSION_NUMBER.equals(new CxVersion(4, 2, 0))))) {           
            //            
            // First we need to be sure that all in-flight events are resolved
            //
            CxVector args = new CxVector();
            args.addElement(new Integer(1));
            sess.registerAccessor(RETRIEVE_STATES, RETRIEVE_STATES_ACCESSOR);
            sess.doService(RETRIEVE_STATES, args);
            if (sess.hasMoreElements()) {
                CxVector msgArgs = new CxVector(1);
                msgArgs.addElement(STATE_TABLE_NAME);
                throw new PersistentBusObjStateException(
                    msg.generateMsg(2256, 8, msgArgs));
            }
           
            switch(getConfiguredDbms()) {
             case 1 :
             case 2 :
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ExpirationDateTime datetime null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ScenarioName nvarchar(255) null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ScenarioState int not null default 0");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add UUID nvarchar(80) null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add EventSeqKey int not null default 0");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add callingCollabName nvarchar(255) null");
                 break;
             case 3 :
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ExpirationDateTime date null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ScenarioName varchar(255) null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ScenarioState int default 0");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add UUID varchar(80) null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add EventSeqKey int default 0");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add callingCollabName varchar(255) null");
                 break;
             case 5 :
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ExpirationDateTime timestamp default null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ScenarioName varchar(255) default null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add ScenarioState int default 0");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add UUID varchar(80) default null");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add EventSeqKey int default 0");
                 sess.executeImmediate("alter table "+STATE_TABLE_NAME+" add callingCollabName varchar(255) default null");
                 break;
             default:
               throw new PersistentBusObjStateException(msg.generateMsg(2139, 6));
           }
			retVal = true;
        }
        
		/*
		 * Before 4.1.1 on dbms 1, rebuild the indexes (the main one as
		 * clustered) and redefine the name columns
		 */
		if (version == null || version.compareTo(new CxVersion(4, 1, 1)) < 0) {
			if (getConfiguredDbms() == 1) {
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex11")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex11");
				}
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex12")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex12");
				}
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex21")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex21");
				}
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex22")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex22");
				}
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex");
				}
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex2")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex2");
				}
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex3")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex3");
				}
				if (sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex4")) {
					sess.executeImmediate("drop index "+STATE_TABLE_NAME+".PBusObjStateIndex4");
				}
				sess.executeImmediate("alter table "+STATE_TABLE_NAME+" alter column connectorName varchar(255)");
				sess.executeImmediate("alter table "+STATE_TABLE_NAME+" alter column stateOwnerName varchar(255)");
				if (!sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex")) {

					sess.executeImmediate("create unique clustered index PBusObjStateIndex "+
						"on "+STATE_TABLE_NAME+"(stateOwnerName, connectorName, queueIndex)");
				}
				if (!sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex2"))
					sess.executeImmediate("create unique index PBusObjStateIndex2 on "+STATE_TABLE_NAME+
						"(objectStatus, stateOwnerName, connectorName, queueIndex, failureDateTime)");		
				
				if (!sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex3"))
				 	sess.executeImmediate("create index PBusObjStateIndex3 on "
				 			+STATE_TABLE_NAME+"(connectorName, objectStatus)");
				
				if (!sess.existsIndex(null, STATE_TABLE_NAME, "PBusObjStateIndex4"))
					sess.executeImmediate("create index PBusObjStateIndex4 on "
							+STATE_TABLE_NAME+"(connectorName, queueIndex, objectStatus)");
				retVal = true;
			}
		}
		
		if(retVal) {
			insertVersion(STATE_TABLE_NAME, STATE_TABLE_VERSION_NUMBER);
		}
		else {
			CxVector args = new CxVector(1);
			args.addElement(STATE_TABLE_NAME);
			args.addElement(version.toString());
			args.addElement(STATE_TABLE_VERSION_NUMBER.toString());
			throw new PersistentBusObjStateException(msg.generateMsg(2166, 8, args));
		}	
		
		return retVal;
	}

	private boolean upgradeMessageTable(PersistentSession sess, CxVersion version) throws InterchangeExceptions {		
		boolean retVal = false;
		if (version.compareTo(new CxVersion(4, 0, 0)) < 0) {
			CxContext.log.logMsg(CxContext.msgs.generateMsg(5030, 2, "event management", MESSAGE_TABLE_NAME));
            
            // versions before 4.0.0 store the message in chunks; convert them to blobs
            upgradeToBlobs(sess);
                         
			String oldIdxName = null;

			if (getConfiguredDbms() == 3)
				oldIdxName = "PBusObjMessageIndex";
			else if (getConfiguredDbms() == 1)
			    oldIdxName = MESSAGE_TABLE_NAME+".PBusObjMessageIndex";
			
			// original index no longer necessary			    
			sess.executeImmediate("drop index "+oldIdxName);
				if (version.compareTo(new CxVersion(2, 0, 3)) > 0) {
					sess.executeImmediate("drop index "+oldIdxName+"2");	
				}
			
			addNewMessageTableIndices(sess);	
			     
			retVal = true;
			
			insertVersion(MESSAGE_TABLE_NAME, MESSAGE_TABLE_VERSION_NUMBER);
		}
		
		/*
		 * Before 4.1.1 on dbms 1, rebuild the index as clustered and
		 * redefine the columns
		 */
		if (version.compareTo(new CxVersion(4, 1, 1)) < 0) {
			if (getConfiguredDbms() == 1) {
				if (sess.existsIndex(null, MESSAGE_TABLE_NAME, "PBusObjMessageIndex21")) {
					sess.executeImmediate("drop index "+MESSAGE_TABLE_NAME+".PBusObjMessageIndex21");
				}
				if (sess.existsIndex(null, MESSAGE_TABLE_NAME, "PBusObjMessageIndex22")) {
					sess.executeImmediate("drop index "+MESSAGE_TABLE_NAME+".PBusObjMessageIndex22");
				}
				if (sess.existsIndex(null, MESSAGE_TABLE_NAME, "PBusObjMessageIndex2")) {
					sess.executeImmediate("drop index "+MESSAGE_TABLE_NAME+".PBusObjMessageIndex2");
				}
				sess.executeImmediate("alter table "+MESSAGE_TABLE_NAME+" alter column connectorName varchar(255)");
				sess.executeImmediate("alter table "+MESSAGE_TABLE_NAME+" alter column stateOwnerName varchar(255)");
				sess.executeImmediate("alter table "+MESSAGE_TABLE_NAME+" alter column messageChunk nvarchar(255)");
				if (!sess.existsIndex(null, MESSAGE_TABLE_NAME, "PBusObjMessageIndex2"))
					sess.executeImmediate("create unique clustered index PBusObjMessageIndex2 on "+MESSAGE_TABLE_NAME+"(stateOwnerName, connectorName, queueIndex)");
				retVal = true;
			}
		}
		return retVal;
	}

	/*
     * Queries (CRUD, etc)
     */
	

	/**
	 * Load the locked states for the given owner (or for all owners
	 * when ownerName is null), and optionally the failed ones too.
	 * 
	 * @param eventVector the Vector to put the PersistentBusObjState
	 *                    objects into
	 * @param ownerName the name of the owner, or null
	 * @param pullInFailures whether to also load the failed states
     * @throws PersistentBusObjStateException
     */
	public void load(CxVector eventVector, String ownerName, boolean pullInFailures)
	     throws PersistentBusObjStateException {
		PersistentSession sess = null;
		
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}
        
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries) {
        try {
    		    
            if (ownerName != null) {
    			CxVector vals = new CxVector(2);
    			vals.addElement(ownerName);
    			vals.addElement(new Integer(1));
    			sess.doService(PREDICATE_RETRIEVE, vals);
    		} else {
    			CxVector vals = new CxVector(1);
    			vals.addElement(new Integer(1));
    			sess.doService(RETRIEVE_STATES, vals);
    		}
			while (sess.hasMoreElements()) {
				try {
					eventVector.addElement(new PersistentBusObjState(sess.nextElement()));			
				} catch (PersistentBusObjStateException psoe) {
					sess.release();
					throw psoe;		
				}
			}
            
            if(pullInFailures) {
                if (ownerName != null) {
                    CxVector vals = new CxVector(2);
                    vals.addElement(ownerName);
                    vals.addElement(new Integer(6));
                    sess.doService(PREDICATE_RETRIEVE, vals);
                } else {
                    CxVector vals = new CxVector(1);
                    vals.addElement(new Integer(6));
                    sess.doService(RETRIEVE_STATES, vals);
                }
                while (sess.hasMoreElements()) {
                    try {
                        eventVector.addElement(new PersistentBusObjState(sess.nextElement()));            
                    } catch (PersistentBusObjStateException psoe) {
                        sess.release();
                        throw psoe;     
                    }
                }
            }
			sess.release();
			return;
		} catch (PersistentSessionException pse) {
		    try {
			    sess.rollback();
			    eventVector.clear();
		    } catch (Throwable t) {
			    sess.release();
				throw new PersistentBusObjStateException(
					msg.generateMsg(
						7029,
						6,
						ownerName == null ? " " : ownerName,
						pse.getMessage()));
		    }
		    
		    if (pse.isThisADeadlockException()) {
		    
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
                    
                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }

                }
                else
                {
                    sess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
				    throw new PersistentBusObjStateException(
					    msg.generateMsg(
						    7029,
						    6,
						    ownerName == null ? " " : ownerName,
						    pse.getMessage()));			                   
                }                            
		    } else {

			    sess.release();
			    throw new PersistentBusObjStateException(
						    msg.generateMsg(
		    				    7029,
					    	    6,
	    					    ownerName == null ? " " : ownerName,
		    				    pse.getMessage()));			
		    }
		}
		}
	}
	
	/**
	 * Load the locked states for the given owner from the database.
	 * 
	 * @param eventVector the Vector to put the PersistentBusObjState
	 *                    objects into
	 * @param ownerName the name of the owner, or null for all owners
     * @throws PersistentBusObjStateException
     */
	public void load(CxVector eventVector, String ownerName)
	     throws PersistentBusObjStateException {
	     load(eventVector, ownerName,false);	
	
	}
	
	
	/**
	 * Load the states owned by the given owner, or called by it as the
	 * calling collaboration, that are not in status 2.
	 * 
	 * @param eventVector Vector to put the PersistentBusObjState objects into
	 * @param ownerName name of the owner
     * @throws PersistentBusObjStateException
     */
    public void loadRecoveryEventsByOwner(CxVector eventVector, String ownerName)
        throws PersistentBusObjStateException {
        
        PersistentSession sess = null; 
        
        try {
            sess = getConnection(0);
        } catch (InterchangeExceptions ie) {
            throw new PersistentBusObjStateException(ie.getExceptionObject());
        }
        
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount = 1;
        
        while (tryCount <= numRetries)
        {
        try {
            CxVector args = new CxVector(1);
            args.addElement(ownerName);
            args.addElement(ownerName);
            sess.doService(RETRIEVE_BY_OWNER, args);
          
            while (sess.hasMoreElements()){
                try {
                    eventVector.addElement(new PersistentBusObjState(sess.nextElement()));            
                } catch (PersistentBusObjStateException psoe) {
                    sess.release();
                    throw psoe;     
                }
            }
            sess.release();
            return;
        } catch (PersistentSessionException pse) {
            try {
                sess.rollback();
                eventVector.clear();
            } catch (Throwable t) {
                sess.release();
                throw new PersistentBusObjStateException(
                    msg.generateMsg(
                        7029,
                        6,
                        ownerName == null ? " " : ownerName,
                        pse.getMessage()));
            }
            
            if (pse.isThisADeadlockException()) {
            
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
                    
                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }
    
                }
                else
                {
                    sess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                    throw new PersistentBusObjStateException(
                        msg.generateMsg(
                            7029,
                            6,
                            ownerName == null ? " " : ownerName,
                            pse.getMessage()));                                   
                }                            
            } else {        
                sess.release();
                throw new PersistentBusObjStateException(
                            msg.generateMsg(
                                7029,
                                6,
                                ownerName == null ? " " : ownerName,
                                pse.getMessage()));            
            }
        }
        }
    }
       
  /**
   * Load the states of the given owner for the given queue indexes.
   *  
   * @param ownerName the state owner name
   * @param queueIndexes the queue indexes to load
   * @return the states found, or null when no attempt was made
   * @throws PersistentBusObjStateException
   */
	public CxVector loadEventSet(String ownerName, int[] queueIndexes)
	    throws PersistentBusObjStateException {
	    
		CxVector out = new CxVector();
		
		if( ownerName == null || ownerName.length() == 0 || queueIndexes == null || queueIndexes.length == 0)
		    throw new PersistentBusObjStateException(msg.generateMsg(7029, 6,
					ownerName, "("+queueIndexes+")"));
					
		PersistentSession sess = null;
		
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}
        
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount = 1;

        while (tryCount <= numRetries)
        {
        try {
            String baseString = "select * from CxPBusObjState where StateOwnerName = ? and QueueIndex in (";
            String baseString2 = ") order by QueueIndex";
            
            StringBuffer stringBuffer = new StringBuffer(2000);
            stringBuffer.insert(0,baseString);

		    for(int i = 0; i < queueIndexes.length-1;i++)
		    {
		        stringBuffer.insert(stringBuffer.length(), queueIndexes[i]);
		        stringBuffer.insert(stringBuffer.length(), ',');
		    }
		    
		    stringBuffer.insert(stringBuffer.length(), queueIndexes[queueIndexes.length-1]);		    
			stringBuffer.insert(stringBuffer.length(), baseString2);

			CxVector vals = new CxVector(1);
			vals.addElement(ownerName);
			sess.executeImmediate(stringBuffer.toString(), vals);
						
			while (sess.hasMoreElements()) {
				try {
					out.addElement(new PersistentBusObjState(sess.nextElement()));			
				} catch (PersistentBusObjStateException psoe) {
					sess.release();
					throw psoe;		
				}
			}
			sess.release();
			return out;
		} catch (PersistentSessionException pse) {
		    try {
			    sess.rollback();
			    out.clear();
		    } catch (Throwable t) {
			    sess.release();
				throw new PersistentBusObjStateException(
					msg.generateMsg(
						7029,
						6,
						ownerName == null ? " " : ownerName,
						pse.getMessage()));
		    }	
		    
		    if (pse.isThisADeadlockException()) {
		    
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
                    
                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }

                }
                else
                {
                    sess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
				    throw new PersistentBusObjStateException(
					    msg.generateMsg(
						    7029,
						    6,
						    ownerName == null ? " " : ownerName,
						    pse.getMessage()));			                   
                }                            
		    } else {

			    sess.release();
			    throw new PersistentBusObjStateException(msg.generateMsg(7029, 6,
					    ownerName == null ? " " : ownerName, pse.getMessage()));					
		    }
		}
        }
		
		return null;
	}


	/**
	 * maxQueueIndexForConnector
	 * <p>
	 * gets the maximum queue index for a connector, or -1 when none
	 * @param connName - the connName 
     * @throws PersistentBusObjStateException
     */
	public int maxQueueIndexForConnector(String connName)
	     throws PersistentBusObjStateException {
 	
    	PersistentSession sess = null;
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

             while (tryCount <= numRetries) {
                try {
                    int maxIdx=-1;
                    CxVector vals = new CxVector(1);
                    vals.addElement(connName);
                    sess.doService(GET_LAST_QUEUE_INDEX_FOR_CONNECTOR, vals);
            
                    if (sess.hasMoreElements()){
                        vals = sess.nextElement();
                        maxIdx = vals.elementAt(0) != null ? ((Integer) vals.elementAt(0)).intValue() : -1;
                    }
                    
                    sess.release();
                    return maxIdx;
                } catch (PersistentSessionException pse) {
            	
                    try {
                         sess.rollback();
                     } catch (Throwable t) {
                         sess.release();
                        throw new PersistentBusObjStateException(
                            msg.generateMsg(
                               7029,
                                6,
                                " ",
                                pse.getMessage()));
                    }
                    
                    if (pse.isThisADeadlockException()) {
                        if ((tryCount != numRetries) && numRetries != 0){
                                int sleepTime = sleepInterval * tryCount;
                                tryCount++;
                                CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage())); 
                                CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
                
                         try{
                            Thread.currentThread().sleep(sleepTime);
                         } catch (InterruptedException ignore) {}
                         } else {
                             sess.release();
                             CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));          
                             throw new PersistentBusObjStateException(
                              msg.generateMsg(7029, 6, " ", pse.getMessage()));                      
                         }
                } else {
                    sess.release();
                    throw new PersistentBusObjStateException(
                    msg.generateMsg(7029, 6, " ", pse.getMessage()));
                    }
            }
        }
        return 0;
	}

	/**
	 * Count the events in the given status (0 for all unresolved statuses)
	 * that match the where clause, joined with their messages.
	 *
	 * @param status event status, or 0
	 * @param whereClause additional clause appended to the query
     * @throws PersistentBusObjStateException
     */
	public int countUnresolvedEvents(int status, String whereClause)
	    throws PersistentBusObjStateException {

		PersistentSession sess = null;
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries) {
        try {
            String statusPredicate = null;
            CxVector vals = null;

            if (status == 0)
            {
                if (getConfiguredDbms() == 5)
                    statusPredicate = " and rtrim(char(s.objectStatus)) in (?, ?, ?, ?, ?) ";
                else
                    statusPredicate = " and s.objectStatus in (?, ?, ?, ?, ?) ";
                vals = new CxVector(3);
                vals.addElement(Integer.toString(2));
                vals.addElement(Integer.toString(6));
                vals.addElement(Integer.toString(9));
                vals.addElement(Integer.toString(4));
                vals.addElement(Integer.toString(11));
            } else {
                if (getConfiguredDbms() == 5)
                    statusPredicate = " and rtrim(char(s.objectStatus)) = ? ";
                else
                    statusPredicate = " and s.objectStatus = ? ";
                vals = new CxVector(1);
                vals.addElement(Integer.toString(status));
            }

            initJoinAccessors();

            if (whereClause.indexOf(" OR ") == -1) {
                sess.executeImmediate(" select count(*) " +
                    JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR + statusPredicate + whereClause, vals);
            } else {
                sess.executeImmediate(" select distinct count(*) " +
                    JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR + statusPredicate + whereClause, vals);
            }

            if (sess.hasMoreElements())
            {
                int output = ((Integer) sess.nextElement().
                    firstElement()).intValue();
                sess.release();
                return output;
            }
            sess.release();
            return 0;
        } catch (PersistentSessionException pse) {
            try {
                sess.rollback();
            } catch (Throwable t) {
                sess.release();
                throw new PersistentBusObjStateException(msg.generateMsg(7029, 6, " ", pse.getMessage()));
            }

            if (pse.isThisADeadlockException()) {
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }
                }
                else
                {
                    sess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));
                    throw new PersistentBusObjStateException(msg.generateMsg(7029, 6, " ", pse.getMessage()));
                }
            } else {
                sess.release();
                throw new PersistentBusObjStateException(msg.generateMsg(7029, 6, " ", pse.getMessage()));
            }
        }
        }
        return 0;
	}

	/**
	 * Count the events in the given status (0 for all unresolved statuses)
	 * that match the where clause.
	 *
	 * @param status event status, or 0
	 * @param whereClause additional clause appended to the query
     * @throws PersistentBusObjStateException
     */
	public int countEventsInStatus(int status, String whereClause)
	    throws PersistentBusObjStateException {

		PersistentSession sess = null;
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries) {
        try {
            String statusPredicate = null;
            CxVector vals = null;

            if (status == 0)
            {
                if (getConfiguredDbms() == 5)
                    statusPredicate = " rtrim(char(s.objectStatus)) in (?, ?, ?, ?, ?) ";
                else
                    statusPredicate = " s.objectStatus in (?, ?, ?, ?, ?) ";
                vals = new CxVector(5);
                vals.addElement(Integer.toString(2));
                vals.addElement(Integer.toString(6));
                vals.addElement(Integer.toString(9));
                vals.addElement(Integer.toString(4));
                vals.addElement(Integer.toString(11));
            } else {
                if (getConfiguredDbms() == 5)
                    statusPredicate = " rtrim(char(s.objectStatus)) = ? ";
                else
                    statusPredicate = " s.objectStatus = ? ";
                vals = new CxVector(1);
                vals.addElement(Integer.toString(status));
            }

            if (whereClause.indexOf(" OR ") == -1) {
                sess.executeImmediate(" select count(*)  from " + STATE_TABLE_NAME + " s where " +
                    statusPredicate + whereClause, vals);
            } else {
                sess.executeImmediate(" select distinct count(*)  from " + STATE_TABLE_NAME + " s where " +
                    statusPredicate + whereClause, vals);
            }

            if (sess.hasMoreElements())
            {
                int output = ((Integer) sess.nextElement().
                    firstElement()).intValue();
                sess.release();
                return output;
            }
            sess.release();
            return 0;
        } catch (PersistentSessionException pse) {
            try {
                sess.rollback();
            } catch (Throwable t) {
                sess.release();
                throw new PersistentBusObjStateException(msg.generateMsg(7029, 6, " ", pse.getMessage()));
            }

            if (pse.isThisADeadlockException()) {
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }
                }
                else
                {
                    sess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));
                    throw new PersistentBusObjStateException(msg.generateMsg(7029, 6, " ", pse.getMessage()));
                }
            } else {
                sess.release();
                throw new PersistentBusObjStateException(msg.generateMsg(7029, 6, " ", pse.getMessage()));
            }
        }
        }
        return 0;
	}

	/**
	 * Load the resolved and unresolved event states for connector
	 *
	 * @param outVector the vector to put the states into
	 * @param connectorName connector name
     * @throws PersistentBusObjStateException
     */
	public void statesForConnector(CxVector outVector, String connectorName)
	    throws PersistentBusObjStateException {
        PersistentSession sess = null;

		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries) {
        try {
            CxVector args = new CxVector(1);
            args.addElement(connectorName);
            args.addElement(new Integer(1));

            sess.doService(RETRIEVE_STATES_FOR_CONNECTOR, args);

            while (sess.hasMoreElements()){
                try {
                    outVector.addElement(new PersistentBusObjState(sess.nextElement()));            
                } catch (PersistentBusObjStateException psoe) {
                    sess.release();
                    throw psoe;     
                }
            }
            sess.release();
            break;
        } catch (PersistentSessionException pse) {
            try {
                sess.rollback();
                outVector.clear();
            } catch (Throwable t) {
                sess.release();
                throw new PersistentBusObjStateException(
                    msg.generateMsg(
                        7029,
                        6,
                        connectorName,
                        pse.getMessage()));
            }   

            if (pse.isThisADeadlockException()) {
                if ((tryCount != numRetries) && numRetries != 0)					
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");


                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }

                }
                else
                {
                    sess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                        throw new PersistentBusObjStateException(
                    msg.generateMsg(
                        7029,
                        6,
                        connectorName,
                        pse.getMessage()));                                    
                }                            
            } else {
            sess.release();                                
            throw new PersistentBusObjStateException(
                msg.generateMsg(
                    7029,
                    6,
                    connectorName,
                pse.getMessage()));
            }   
        }
      }        
	}
	
	/*
     * Database writing methods
     */	

	/**
	 * write
	 * <p>
	 * Description: Write this state and its message to the WIP database
	 * using a connection of its own.
     * @throws PersistentBusObjStateException
     */
	public void write() throws PersistentBusObjStateException {
		PersistentSession sess = null;
		
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}
				
		try{
            write(sess);
            sess.release();
        } catch ( PersistentBusObjStateException psoe){
        	if (sess != null )
				sess.release();
			throw psoe;
		} catch (InterchangeExceptions ie){
            sess.release();
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}
	}
	
    /**
     * Put the PersistentBusObjState entity into WIP. 
     *
     * @throws PersistentBusObjStateException 
     */ 
    public void write(PersistentSession sess) 
    throws PersistentBusObjStateException { 

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries)
        {
			try {
				sess.doService(WRITE, mapToVector());
                writeStateMessage(sess);
				break;
			} catch (PersistentSessionException pse) {
	            try {
		            sess.rollback();
	    	    } catch (Throwable t) {
        	        throw new PersistentBusObjStateException(
            	        pse.getExceptionObject(),
						pse);
	            }
            	
	            if (pse.isThisADeadlockException()) {
    	            if ((tryCount != numRetries) && numRetries != 0)
        	        {
            	        int sleepTime = sleepInterval * tryCount;
                	    tryCount++;
                	    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
        	        
	                    try
        	            {
            	            Thread.currentThread().sleep(sleepTime);
                	    }
	                    catch (InterruptedException ignore)
        	            {
            	        }

	                }
    	            else
        	        {
                	    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
	                    throw new PersistentBusObjStateException(
    	                    pse.getExceptionObject(),
							pse);                    
					}                            
	        	} else {
            		throw new PersistentBusObjStateException(
                		pse.getExceptionObject(),
						pse);                			
				}
			}           
        }
    } 
    
	/**
	 * writeStateMessage
	 * <p>
	 * Description: Write this element's state message out to the WIP database as a blob.
	 * @param sess - this is the persistentsession
	 */
	private void writeStateMessage(PersistentSession sess)
			throws PersistentBusObjStateException {
		
		int numRetries = CxConfig.getDeadlockRetryCount();
		int sleepInterval = CxConfig.getDeadlockRetryInterval();
		int tryCount = 1;
		do {
		try {
			if(tryCount <= numRetries && stateMessage != null) {
				// create a blob for the message and reference it from the message table
				PersistentBlob persBlob = new PersistentBlob(PersistentBlob.WIPS_DB_PERSISTENT_BLOBS_TABLE);
				blobID = persBlob.createBLOB(sess, stateMessage);

				sess.doService(INSERT_STATE_MESSAGE, mapToMessageVector());
			}
			break;
		} catch (StringIndexOutOfBoundsException e) {
                throw e;
		} catch (PersistentSessionException pse) {
				try {
					sess.rollback();
				} catch (Throwable t) {
					throw new PersistentBusObjStateException(pse.getExceptionObject(), pse);
				}

				if (pse.isThisADeadlockException()) {
					if ((tryCount != numRetries) && numRetries != 0) {
						int sleepTime = sleepInterval * tryCount;
						tryCount++;
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
				                   CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

						try {
							Thread.currentThread().sleep(sleepTime);
						}
						catch (InterruptedException ignore) {
						}

					}
					else {
						CxContext.log.logMsg(CxContext.msgs.generateMsg(
								5532,
								8,
								pse.getMessage()));
						throw new PersistentBusObjStateException(pse.getExceptionObject(), pse);                                    
					}                            
				} else {
					throw new PersistentBusObjStateException(pse.getExceptionObject(), pse);
				}
			} catch (PersistentBlobException pbe) {
				throw new PersistentBusObjStateException(pbe.getExceptionObject(), pbe.getPersistentSessionExceptionObject());
			} 
			catch (InterchangeExceptions ie) {
				throw new PersistentBusObjStateException(ie.getExceptionObject());
			}
				
		} while(true);
        }
	/**
	 * update
	 * <p>
	 * @param sess - this is the persistentsession
     * @throws PersistentBusObjStateException
     */
	public void update(PersistentSession sess) throws PersistentBusObjStateException {

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries)
        {
			try {
				CxVector args = new CxVector();
				args.addElement(new Integer(stateStatus));
				args.addElement(new java.sql.Timestamp(System.currentTimeMillis()));
				args.addElement(stateOwnerName);
				args.addElement(connectorName);
				args.addElement(new Integer(queueIndex));
				sess.doService(UPDATE, args);
				CxVector blobVec = null;
				PersistentBlob persBlob = null;
				if(stateMessage != null){
					blobVec = new CxVector();
					blobVec.addElement(stateOwnerName);
					blobVec.addElement(connectorName);
					blobVec.addElement(new Integer(queueIndex));
					sess.doService(GET_STATE_MESSAGE, blobVec);
					blobID=0L;
					if(sess.hasMoreElements()){
						blobVec = sess.nextElement();
						if(blobVec.elementAt(1)!=null)
							blobID = Long.parseLong((String)blobVec.elementAt(1));
					}
					persBlob = new PersistentBlob(PersistentBlob.WIPS_DB_PERSISTENT_BLOBS_TABLE);
					if(blobID>0){
						persBlob.updateBLOB(sess, blobID, stateMessage);
					} else {
						blobID = persBlob.createBLOB(sess, stateMessage);
						sess.doService(INSERT_STATE_MESSAGE, mapToMessageVector());
					}
				}
				break;
			} catch (PersistentSessionException pse) {
	            try {
		            sess.rollback();
	    	    } catch (Throwable t) {
        	        throw new PersistentBusObjStateException(
            	        pse.getExceptionObject(),
						pse);
	            }
            	
	            if (pse.isThisADeadlockException()) {
    	            if ((tryCount != numRetries) && numRetries != 0)
        	        {
            	        int sleepTime = sleepInterval * tryCount;
                	    tryCount++;
                	    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
        	        
	                    try
        	            {
            	            Thread.currentThread().sleep(sleepTime);
                	    }
	                    catch (InterruptedException ignore)
        	            {
            	        }

	                }
    	            else
        	        {
                	    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
	                    throw new PersistentBusObjStateException(
    	                    pse.getExceptionObject(),
							pse);                    
					}                            
	        	} else {
					throw new PersistentBusObjStateException(pse.getExceptionObject(), pse);
				}
			}
			catch (PersistentBlobException pbe) {
				throw new PersistentBusObjStateException(pbe.getExceptionObject(), pbe.getPersistentSessionExceptionObject());
			} 
	        catch (InterchangeExceptions ie) {
				throw new PersistentBusObjStateException(ie.getExceptionObject());
			}
				
        }
	}
			

	public void updateWIPState(PersistentSession sess,
			                   CxVector args,
			                   short sessionOrStateLevel)
			                    throws PersistentSessionException
	{
		if(sessionOrStateLevel == BY_CONNECTOR)
		    sess.doService(UPDATE_RESUBMISSION_STATES_FOR_CONNECTOR, args);
		
        if(sessionOrStateLevel == BY_OWNER)
		    sess.doService(UPDATE_RESUBMISSION_STATES_FOR_STATE_OWNER, args);
	}


    public void setWorkflowExpirationDateTime(
                                    PersistentSession sess,
                                    String newUUID,
                                    String connName,
                                    int qIdx,
                                    String newScenarioName,
                                    int newScenarioState,
                                    String callingCollab,
                                    String owner,
                                    Timestamp expirationTs,
                                    boolean doComplete)
                                    throws InterchangeExceptions
    {
        CxVector args = new CxVector();
        args.addElement(new Integer(doComplete ? 1 : 11));
        args.addElement(new java.sql.Timestamp(System.currentTimeMillis()));
        args.addElement(getSqlNullable(expirationTs));
        args.addElement(getSqlNullable(newScenarioName));
        args.addElement(new Integer(newScenarioState));
        args.addElement(getSqlNullable(newUUID));
        args.addElement(getSqlNullable(callingCollab));
        
        args.addElement(connName);
        args.addElement(new Integer(qIdx));
        args.addElement(owner);
        
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;
        
        while (tryCount <= numRetries)
        {
            try {
                sess.doService(SET_WORKFLOW_EXPIRATION_DATETIME, args);
                break;
            } catch (PersistentSessionException pse)
            {
	            try {
		            sess.rollback();
	    	    } catch (Throwable t) {
        	        throw pse;
	            }
            	
	            if (pse.isThisADeadlockException()) {
    	            if ((tryCount != numRetries) && numRetries != 0)
        	        {
            	        int sleepTime = sleepInterval * tryCount;
                	    tryCount++;
                	    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
        	        
	                    try
        	            {
            	            Thread.currentThread().sleep(sleepTime);
                	    }
	                    catch (InterruptedException ignore)
        	            {
            	        }
    	            }
                    else
        	        {
                	    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
	                    throw pse;
					}                            
	        	} else {
					throw pse;
				}
			}           
        }
    }

    public boolean setWorkflowResponseArrival(String uuid, String calCollab,
                                           String scenarioName, int scenarioState) 
                                           throws InterchangeExceptions
    {
        PersistentSession sess = null; 
        
        try
        { 
            sess = getConnection(0); 
            return setWorkflowResponseArrival(sess, uuid, calCollab, scenarioName, scenarioState); 
        }
        finally
        { 
            if(sess != null)
                sess.release(); 
        }
    }
    
    public boolean setWorkflowResponseArrival(PersistentSession sess, String uuid, String calCollab,
                                           String scenarioName, int scenarioState) 
                                           throws InterchangeExceptions
    {
        return setWaitingWorkflowTo(sess, uuid.endsWith("_T")? 7 : 1,
                                    uuid, calCollab, scenarioName, scenarioState);
    }
    
    private boolean setWaitingWorkflowTo(PersistentSession sess, int state,
                                            String uuid, String calCollab,
                                            String scenarioName, int scenarioState)
                                            throws InterchangeExceptions
    {
        CxVector args = new CxVector();
        args.addElement(new Integer(state));
        args.addElement(new java.sql.Timestamp(System.currentTimeMillis()));
        args.addElement(uuid);
        if(calCollab != null)
        {
            args.addElement(calCollab);
            args.addElement(scenarioName);
            args.addElement(new Integer(scenarioState));                    
            sess.doService(SET_WAITING_WORKFLOW_EVENT_STATUS, args);
        } else {
            sess.doService(SET_INBOUND_WORKFLOW_EVENT_STATUS, args);                    
        }
     
        return sess.getUpdateCount() > 0;   
    }
    
    public List getExpiredWorkflowEvents() throws InterchangeExceptions
    {
        List expiredEvents = null;
        PersistentSession sess = null;
        try
        {
            sess = getConnection(0); 
            java.sql.Timestamp cur = new java.sql.Timestamp(System.currentTimeMillis());
            CxVector args = new CxVector();
            args.addElement(cur);
            
            sess.doService(RETRIEVE_EXPIRED_WORKFLOW_EVENTS, args); 
            
            while(sess.hasMoreElements())
            {
                if(expiredEvents == null)
                    expiredEvents = new ArrayList();
                
                expiredEvents.add(new PersistentBusObjState(sess.nextElement()));
            }
            return expiredEvents;
        } finally
        {
            if(sess != null)
                sess.release(); 
        }
    }
    
    public void resetWorkflowExpirationDateTime(long expirationTime) throws InterchangeExceptions
    {
        PersistentSession sess = null; 
        try
        {
            sess = getConnection(0); 
            
            java.sql.Timestamp expiration = new java.sql.Timestamp(expirationTime);
            
            CxVector args = new CxVector();
            args.addElement(expiration);
            args.addElement(expiration);
            
            sess.doService(RESET_WORKFLOW_EXPIRATION_DATETIME, args); 
        } finally
        {
            if(sess != null)
                sess.release(); 
        }
    }
    
    public boolean retrieveWorkflowResponse(PersistentSession sess, String uuid) throws InterchangeExceptions
    {

        if(uuid == null)
            throw new PersistentBusObjStateException(msg.generateMsg(38015, 6));
      
        CxVector args = new CxVector();
        args.addElement(uuid);
        
        sess.doService(RETRIEVE_WORKFLOW_RESPONSE, args); 

        if(sess.hasMoreElements())
        {
            mapFromVector(sess.nextElement());
            return true;
        }
        return false;
    }
    
    public PersistentBusObjState retrieveWaitingWorkflow(String stateOwnerName, String connName, int queueIndex)
                                                            throws InterchangeExceptions 
    {
        PersistentSession sess = null; 
        PersistentBusObjState out = null;
        try {
            sess = getConnection(0); 
        
            CxVector args = new CxVector();
            args.addElement(stateOwnerName);
            args.addElement(connName);
            args.addElement(new Integer(queueIndex));
            
            sess.doService(RETRIEVE_WAITING_WORKFLOW_UUID, args); 
            
            if(sess.hasMoreElements())
            {
                CxVector result = sess.nextElement();
                out = new PersistentBusObjState(result);
            }
        } finally {
            if (sess != null)
            {
                sess.release(); 
            }
        }
        return out;
    }
    
    private boolean setWaitingWorkflowTo(PersistentBusObjState state, PersistentSession sess,
                                           int state_to_set) throws InterchangeExceptions
    {

        if(setWaitingWorkflowTo(sess, state_to_set, state.getUUID(),state.getCallingCollabName(),
                                state.getScenarioName(), state.getScenarioState())) 
        {
            state.setStatus(state_to_set);
            return true;
        }
        return false;
    }
    
    public boolean setWaitingWorkflowToCancel(PersistentBusObjState state,
                                               PersistentSession sess)
                                                throws InterchangeExceptions
    {
        return setWaitingWorkflowTo(state, sess, state.getUUID().endsWith("_T")? 6 : 14);
    }
    
    public boolean setWaitingWorkflowToTimeout(PersistentBusObjState state,
                                                PersistentSession sess)
                                                throws InterchangeExceptions
    {
        return setWaitingWorkflowTo(state, sess, state.getUUID().endsWith("_T")? 6 : 13);
    }


    /**
     * Delete this entity from the WIP database. 
     *
     * @param sess database connection
	 * @throws PersistentBusObjStateException
     *
     */
	public void delete(PersistentSession sess)
	    throws PersistentBusObjStateException {

		int numRetries = CxConfig.getDeadlockRetryCount();
		int sleepInterval = CxConfig.getDeadlockRetryInterval();
		int tryCount=1;

		while (tryCount <= numRetries)
		{
			try {
				CxVector args = new CxVector();
				args.addElement(stateOwnerName);
				args.addElement(connectorName);
				args.addElement(new Integer(queueIndex));

				sess.doService(DELETE, args);

				if (sess.getUpdateCount() <= 0)
				{
					throw new PersistentBusObjStateException(
							msg.generateMsg(
									2117,
									6,
									"persistent business object state",
									stateOwnerName+":"+connectorName,
									""));
				}
				
				// the message blob pertaining to this state event needs to 
				// be deleted
				PersistentBlob blob = new PersistentBlob(PersistentBlob.WIPS_DB_PERSISTENT_BLOBS_TABLE);
				String deleteQueryStr = sess.replaceParms(SQUERY_STATE_MESSAGE_FOR_OWNER_AND_CONNECTOR, args);
				blob.deleteBLOB(sess, deleteQueryStr);
				
				// delete CxPBusObjMessage
				sess.doService(DELETE_STATE_MESSAGE, args);

				break;
			} catch (PersistentSessionException pse) {
				try {
					sess.rollback();
				} catch (Throwable t) {
					throw new PersistentBusObjStateException(
							msg.generateMsg(
									2117,
									6,
									"persistent business object state",
									stateOwnerName+":"+connectorName,
									pse.getMessage()));
				}

				if (pse.isThisADeadlockException()) {
					if ((tryCount != numRetries) && numRetries != 0)
					{
						int sleepTime = sleepInterval * tryCount;
						tryCount++;
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
						CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

						try
						{
							Thread.currentThread().sleep(sleepTime);
						}
						catch (InterruptedException ignore)
						{
						}

					}
					else
					{
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
						throw new PersistentBusObjStateException(
								msg.generateMsg(
										2117,
										6,
										"persistent business object state",
										stateOwnerName+":"+connectorName,
										pse.getMessage()));                                    
					}                            
				} else {

					throw new PersistentBusObjStateException(
							msg.generateMsg(
									2117,
									6,
									"persistent business object state",
									stateOwnerName+":"+connectorName,
									pse.getMessage()));                    
				}
			}
			catch (InterchangeExceptions ie) {
				throw new PersistentBusObjStateException(
						msg.generateMsg(
								2117,
								6,
								"persistent business object state",
								stateOwnerName+":"+connectorName,
								ie.getMessage()));                    
			}			    
		}
	}

    public void delete(PersistentSession sess, String owner, String conn, int qIdx)
	    throws PersistentBusObjStateException {

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries)
        {
			try {
				CxVector args = new CxVector();
				args.addElement(owner);
				args.addElement(conn);
				args.addElement(new Integer(qIdx));

				sess.doService(DELETE, args);

				if (sess.getUpdateCount() <= 0)
				{
					throw new PersistentBusObjStateException(
        	            msg.generateMsg(
            	            2117,
								6,
								"persistent business object state",
								owner+":"+conn,
								""));
				}
				
				// the message blob pertaining to this state event needs to 
				// be deleted
				PersistentBlob blob = new PersistentBlob(PersistentBlob.WIPS_DB_PERSISTENT_BLOBS_TABLE);
				String deleteQueryStr = sess.replaceParms(SQUERY_STATE_MESSAGE_FOR_OWNER_AND_CONNECTOR, args);
				blob.deleteBLOB(sess, deleteQueryStr);
				
				// delete CxPBusObjMessage
				sess.doService(DELETE_STATE_MESSAGE, args);

				break;
	        } catch (PersistentSessionException pse) {
		        try {
					sess.rollback();
				} catch (Throwable t) {
					throw new PersistentBusObjStateException(
        	            msg.generateMsg(
            	            2117,
                	        6,
	                        "persistent business object state",
    	                    stateOwnerName+":"+connectorName,
							pse.getMessage()));
				}
    	
				if (pse.isThisADeadlockException()) {
					if ((tryCount != numRetries) && numRetries != 0)
					{
						int sleepTime = sleepInterval * tryCount;
						tryCount++;
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

	                    try
						{
							Thread.currentThread().sleep(sleepTime);
						}
						catch (InterruptedException ignore)
						{
						}

			    	}
	        	    else
		            {
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));		    	        
						throw new PersistentBusObjStateException(
        	                msg.generateMsg(
            	                2117,
									6,
									"persistent business object state",
									stateOwnerName+":"+connectorName,
									pse.getMessage()));                                    
					}                            
				} else {

					throw new PersistentBusObjStateException(
        	            msg.generateMsg(
            	            2117,
								6,
                        		"persistent business object state",
								stateOwnerName+":"+connectorName,
                       			pse.getMessage()));                    
				}
			} 
			catch (InterchangeExceptions ie) {
		        throw new PersistentBusObjStateException(
        	        msg.generateMsg(
            	        2117,
							6,
							"persistent business object state",
							stateOwnerName+":"+connectorName,
							ie.getMessage()));                    
      		}
    	}
   	}

	public int howManyFailedEventRecords(String connectorName, int queueIndex,
		int status) throws PersistentBusObjStateException {

		int output=0;
		PersistentSession sess = null;
		
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}

		CxVector vals = new CxVector(3);
		vals.addElement(connectorName);
		vals.addElement(new Integer(queueIndex));
		vals.addElement(new Integer(status));

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;
        while (tryCount <= numRetries) {
			try {
				sess.doService(COUNT_PRED_STATES, vals);
		    	    
				if(sess.hasMoreElements())
				{
					output = ((Integer) sess.nextElement().
						firstElement()).intValue();
				}
				sess.release();
				return output;
			} catch (PersistentSessionException pse) {
				try {
					sess.rollback();
				} catch (Throwable t) {
					sess.release();
					throw new PersistentBusObjStateException(pse.getExceptionObject());
				}

				if (pse.isThisADeadlockException()) {
					if ((tryCount != numRetries) && numRetries != 0)
					{
						int sleepTime = sleepInterval * tryCount;
						tryCount++;
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

	                    try
						{
							Thread.currentThread().sleep(sleepTime);
						}
						catch (InterruptedException ignore)
						{
						}
					}
					else
					{
						sess.release();
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
						throw new PersistentBusObjStateException(pse.getExceptionObject());                                    
					}                            
				} else {
					sess.release();
					throw new PersistentBusObjStateException(pse.getExceptionObject());                                    
				}
			}
		}
		return 0;
	}

	public int howManyStateRecords(String connectorName, int queueIndex)
	    throws PersistentBusObjStateException {

		int output=0;
		PersistentSession sess = null;
			
		try {
			sess = getConnection(0);
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}

		CxVector vals = new CxVector(2);
		vals.addElement(connectorName);
		vals.addElement(new Integer(queueIndex));

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries) {
			try {
				sess.doService(COUNTSTATES, vals);

				if(sess.hasMoreElements())
				{
					output = ((Integer) sess.nextElement().
			    		firstElement()).intValue();
				}
				
				sess.release();
				return output;

        	} catch (PersistentSessionException pse) {
            	try {
					sess.rollback();
				} catch (Throwable t) {
					sess.release();
					throw new PersistentBusObjStateException(pse.getExceptionObject());
				}
	    	
				if (pse.isThisADeadlockException()) {
					if ((tryCount != numRetries) && numRetries != 0)
					{
						int sleepTime = sleepInterval * tryCount;
						tryCount++;
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

	                    try
						{
							Thread.currentThread().sleep(sleepTime);
						}
						catch (InterruptedException ignore)
						{
						}
					}
					else
					{
						sess.release();
						CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));        
						throw new PersistentBusObjStateException(pse.getExceptionObject());                                    
					}                            
				} else {
					sess.release();
					throw new PersistentBusObjStateException(pse.getExceptionObject());                                    
				}
			}
		}
		return 0;
	}

	/**
	 * getEventCountForOwnerForStatus
	 * <p>
	 * Returns the number of events of the given owner in the given status,
	 * or in any status but 2 when status is -1.
     * @throws PersistentBusObjStateException
	 */
	public int getEventCountForOwnerForStatus(int status,String name)
	    throws PersistentBusObjStateException{
    	
    	int output = 0;
    	PersistentSession sess = null;
		
    	try {
			sess = getConnection(0);
    	} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(ie.getExceptionObject());
    	}

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries)
		{
        try {
            CxVector vals = new CxVector(0);
            vals.addElement(name);//set the name to be looked for
            if(status==-1) {
                sess.doService(COUNT_EVENTS_BY_OWNER, vals);
            }
			else{
		    	vals.addElement(new Integer(status));
                sess.doService(COUNT_EVENTS_BY_OWNERSTATE, vals);
            }
				    	    
            if(sess.hasMoreElements())
            {
		output = ((Integer) sess.nextElement().
		    firstElement()).intValue();
            }
            sess.release();
		    return output;
	} catch (PersistentSessionException pse) {
			try {
				sess.rollback();
			} catch (Throwable t) {
				sess.release();
				throw new PersistentBusObjStateException(msg.generateMsg(7029, 6," ",pse.getMessage()));
			}
			
			if (pse.isThisADeadlockException()) {
				if ((tryCount != numRetries) && numRetries != 0)
				{
					int sleepTime = sleepInterval * tryCount;
					tryCount++;
					CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

                    try
					{
						Thread.currentThread().sleep(sleepTime);
					}
					catch (InterruptedException ignore)
					{
					}
			    
				}
		        else
				{
					sess.release();
					CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));        
					throw new PersistentBusObjStateException(msg.generateMsg(7029, 6," ",pse.getMessage()));                                    
				}                            
			} else {
				sess.release();
				throw new PersistentBusObjStateException(msg.generateMsg(7029, 6," ",pse.getMessage()));                                    
			}
		}
		}
		return 0;

	}

    /**
     * loadWithMessage
     *
     * Load events in the given status that match a where clause,
     * together with their messages.
     *
     * @param status event status to be searched for, 0 for all unresolved statuses
     * @param vec    resulting vector
     * @param whereClause additional clause appended to the query
     *
     * @throws PersistentBusObjStateException
     */
    public void loadWithMessage(int status, CxVector vec, String whereClause)
        throws PersistentBusObjStateException {
        
        loadWithMessage(status, vec, whereClause, 0);
            
    }
        
	public void loadWithMessage(int status, CxVector vec, String whereClause, int maxEvents)
		throws PersistentBusObjStateException {
    
		PersistentSession sess = null;	
		PersistentSession blobSess = null;	
		
		try
		{
			 sess = getConnection(0);
			 blobSess = getConnection(0);
		} 
		catch (InterchangeExceptions ie) 
		{
			throw new PersistentBusObjStateException(ie.getExceptionObject());
		}
        
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries)
        { 
        try {
            String statusPredicate = null;
            CxVector vals = null;
            
            if(status == 0) // all unresolved statuses
            {
                if (getConfiguredDbms() == 5)
                    statusPredicate = " and rtrim(char(s.objectStatus)) in (?, ?, ?, ?, ?) ";
                else
                    statusPredicate = " and s.objectStatus in (?, ?, ?, ?, ?) ";
                vals = new CxVector(4);
                vals.addElement(Integer.toString(2));
                vals.addElement(Integer.toString(6));
            	vals.addElement(Integer.toString(9));
                vals.addElement(Integer.toString(4));
                vals.addElement(Integer.toString(11));

            } else {
                if (getConfiguredDbms() == 5)
                    statusPredicate = " and s.objectStatus = INT(?) ";
                else
                    statusPredicate = " and s.objectStatus = ? ";

                vals = new CxVector(1);
                vals.addElement(Integer.toString(status));
            }

   			initJoinAccessors();

			if (whereClause.indexOf(" OR ") == -1)  {

					sess.executeImmediate(" select " + 
						JOIN_LOAD_FAILED_STATES_RESULT_SET + JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR + statusPredicate +
					    whereClause + JOIN_LOAD_FAILED_STATES_WITH_CLAUSE , vals,maxEvents);	
			} else {
				sess.executeImmediate(" select distinct " + 
					JOIN_LOAD_FAILED_STATES_RESULT_SET + JOIN_LOAD_FAILED_STATES_WITH_MESSAGE_ACCESSOR + statusPredicate +
				    whereClause + JOIN_LOAD_FAILED_STATES_WITH_CLAUSE  , vals,maxEvents);
			}
		
			while (sess.hasMoreElements())
			{
				PersistentBusObjState o = new PersistentBusObjState();
				try 
				{
					 o.mapFromVectorWithMessageAndFailure(
						sess.nextElement(),blobSess);
					 vec.addElement(o);
				} catch (PersistentBusObjStateException psoe) {
					blobSess.release();
					sess.release();
					throw psoe;
				}
			}
			 
			sess.release();
			blobSess.release();
			
			return;
        } catch (PersistentSessionException pse) {
            try {
                sess.rollback();
            } catch (Throwable t) {
                sess.release();
                blobSess.release();
                throw new PersistentBusObjStateException(CxContext.msgs.generateMsg(7029, 6," ",pse.getMessage()), pse);
            }

            if (pse.isThisADeadlockException()) {
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                   tryCount++;
                   CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                   CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

                   try
                    {
                       Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }

                }
                else
                {
                    sess.release();
                    blobSess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8,pse.getMessage()));            
                    throw new PersistentBusObjStateException(CxContext.msgs.generateMsg(7029, 6," ",pse.getMessage()), pse);
                }
            } else {
                sess.release();
                blobSess.release();
                throw new PersistentBusObjStateException(CxContext.msgs.generateMsg(7029, 6," ",pse.getMessage()), pse);
            }
        }
        }
	}


	public void load(CxVector elements) throws PersistentBusObjStateException {
		load(elements, null);
	}	 

     
	/**
	 * updateStatusByKeys
	 * <p>
	 * update the status and UUID of the state with the given keys
	 * @param sess - the current Persistent Session 
	 * @param newStatus - the new status
	 * @param conn - the connector name, partial primary key
	 * @param queueIndex - the connector local index of the event, partial primary key
	 * @param newUUID - the new UUID
	 * @param owner - the state owner name, partial primary key
     * @throws PersistentSessionException
     */
	public void updateStatusByKeys(
	    PersistentSession sess,
	    int newStatus,
	    String conn,
	    int queueIndex,
	    String newUUID,
	    String owner)
	    throws PersistentSessionException {
	    
	    CxVector args = new CxVector();
	    args.addElement(new Integer(newStatus));
	    args.addElement(newUUID);
	    args.addElement(conn);
	    args.addElement(new Integer(queueIndex));
	    args.addElement(owner);
	    
	    int numRetries = CxConfig.getDeadlockRetryCount();
	    int sleepInterval = CxConfig.getDeadlockRetryInterval();
	    int tryCount=1;

        while (tryCount <= numRetries)
        {
			try {
				sess.doService(UPDATE_STATUS_BY_KEYS, args);
				break;
			} catch (PersistentSessionException pse) {
	            try {
		            sess.rollback();
		        } catch (Throwable t) {
		            throw pse;
		        }
		        
		        if (pse.isThisADeadlockException()) {
		            if ((tryCount != numRetries) && numRetries != 0)
		            {
		                int sleepTime = sleepInterval * tryCount;
		                tryCount++;
		                CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
		                CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
		            
		                try
		                {
		                    Thread.currentThread().sleep(sleepTime);
		                }
		                catch (InterruptedException ignore)
		                {
		                }

		            }
		            else
		            {
		                CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
		                throw pse;
					}                            
		        } 
		        else
		        	throw pse;
			}
		}
	}
	    	    
	/**
	 * Load the locked states of the given connector with the given
	 * queue index.
     * @throws PersistentBusObjStateException
	 **/
	public void getStateForConnectorAndQueueIndex(CxVector outVector, String connectorName, int queueIndex)
        throws PersistentBusObjStateException {
            
            PersistentSession sess = null;
            
            try {
                sess = getConnection(0);
            } catch (InterchangeExceptions ie) {
                throw new PersistentBusObjStateException(ie.getExceptionObject());
            }

            int numRetries = CxConfig.getDeadlockRetryCount();
            int sleepInterval = CxConfig.getDeadlockRetryInterval();
            int tryCount=1;

            while (tryCount <= numRetries)
            {
            try {
                CxVector args = new CxVector(3);
                args.addElement(connectorName);
                args.addElement(new Integer(queueIndex));
                args.addElement(new Integer(1));

                sess.doService(GET_STATE_FOR_CONNECTOR_AND_QUEUE_INDEX, args);
        
                while (sess.hasMoreElements()){
                    try {
                        outVector.addElement(new PersistentBusObjState(sess.nextElement()));            
                    } catch (PersistentBusObjStateException psoe) {
                        sess.release();
                        throw psoe;     
                    }
                }
                sess.release();
                break;
            } catch (PersistentSessionException pse) {
                try {
                    sess.rollback();
                    outVector.clear();
                } catch (Throwable t) {
                    sess.release();
                    throw new PersistentBusObjStateException(
                        msg.generateMsg(
                            7029,
                            6,
                            connectorName,
                            pse.getMessage()));
                }   

                if (pse.isThisADeadlockException()) {
                    if ((tryCount != numRetries) && numRetries != 0)
                    {
                        int sleepTime = sleepInterval * tryCount;
                        tryCount++;
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");


        	            try
	                    {
            	            Thread.currentThread().sleep(sleepTime);
                	    }
	                    catch (InterruptedException ignore)
        	            {
            	        }

                    }
                    else
                    {
                        sess.release();
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                            throw new PersistentBusObjStateException(
                        msg.generateMsg(
                            7029,
                            6,
                            connectorName,
                            pse.getMessage()));                                    
                    }                            
                } else {
                sess.release();                                
                throw new PersistentBusObjStateException(
                msg.generateMsg(7029, 6, connectorName, pse.getMessage()));
                }   
            }
          }

    }
    
    
    public boolean isItAnUnresolvedEvent(String connectorName, int queueIndex) throws PersistentBusObjStateException {
        boolean result = false;
        PersistentSession sess = null;
            
            try {
                sess = getConnection(0);
            } catch (InterchangeExceptions ie) {
                throw new PersistentBusObjStateException(ie.getExceptionObject());
            }

            int numRetries = CxConfig.getDeadlockRetryCount();
            int sleepInterval = CxConfig.getDeadlockRetryInterval();
            int tryCount=1;

            try {
            while (tryCount <= numRetries)
            {
            try {
                CxVector args = new CxVector(7);
                args.addElement(connectorName);
                args.addElement(new Integer(queueIndex));                
                args.addElement(new Integer(2));
                args.addElement(new Integer(6));
                args.addElement(new Integer(9));
                args.addElement(new Integer(4));
                args.addElement(new Integer(11));

                sess.doService(UNRESOLVED_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX, args);
        
                if (sess.hasMoreElements()){
                    result = true; 
                }
                return result;
            } catch (PersistentSessionException pse) {
                try {
                    sess.rollback();
                } catch (Throwable t) {
                    throw new PersistentBusObjStateException(
                        msg.generateMsg(
                            7029,
                            6,
                            connectorName,
                            pse.getMessage()));
                }   

                if (pse.isThisADeadlockException()) {
                    if ((tryCount != numRetries) && numRetries != 0)
                    {
                        int sleepTime = sleepInterval * tryCount;
                        tryCount++;
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");


        	            try
	                    {
            	            Thread.currentThread().sleep(sleepTime);
                	    }
	                    catch (InterruptedException ignore)
        	            {
            	        }

                    }
                    else
                    {
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                        throw new PersistentBusObjStateException(
                        msg.generateMsg(
                            7029,
                            6,
                            connectorName,
                            pse.getMessage()));                                    
                    }                            
                } else {
                throw new PersistentBusObjStateException(
                msg.generateMsg(7029, 6, connectorName, pse.getMessage()));
                }   
            }
          }
          return result;
            } finally {
                sess.release();                                                
            }
    }
         
            
    public boolean isItAnInTransitRuntimeEvent(String connectorName, int queueIndex) throws PersistentBusObjStateException {
        boolean result = false;        
        PersistentSession sess = null;

        try {
            sess = getConnection(0);
        } catch (InterchangeExceptions ie) {
            throw new PersistentBusObjStateException(ie.getExceptionObject());
        }

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries)
        {
            try {
                CxVector args = new CxVector(6);
                args.addElement(connectorName);
                args.addElement(new Integer(queueIndex));                
                args.addElement(new Integer(7));

                sess.doService(INTRANSIT_RUNTIME_EVENTS_FOR_CONNECTOR_AND_QUEUE_INDEX, args);
        
                if (sess.hasMoreElements()){
                    result = true;
                }
                sess.release();
                break;
            } catch (PersistentSessionException pse) {
                try {
                    sess.rollback();
                } catch (Throwable t) {
                    sess.release();
                    throw new PersistentBusObjStateException(
                        msg.generateMsg(
                            7029,
                            6,
                            connectorName,
                            pse.getMessage()));
                }   

                if (pse.isThisADeadlockException()) {
                    if ((tryCount != numRetries) && numRetries != 0)
                    {
                        int sleepTime = sleepInterval * tryCount;
                        tryCount++;
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
	                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");


        	            try
            	        {
	                	    Thread.currentThread().sleep(sleepTime);
        	            }
            	        catch (InterruptedException ignore)
                	    {
                    	}
	
                    }
                    else
                    {
                        sess.release();
                        CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                            throw new PersistentBusObjStateException(
                        msg.generateMsg(
                            7029,
                            6,
                            connectorName,
                            pse.getMessage()));                                    
                    }                            
                } else {
                sess.release();                                
                throw new PersistentBusObjStateException(
                msg.generateMsg(7029, 6, connectorName, pse.getMessage()));
                }   
            }
        }
        return result;

     }        
                 
                    
	
	/**
	 * mapFromVector
	 * <p>
	 * Description: iterates through a CxVector of PersistentBusObjState data and will assign the 
     * mapped value types and/or data to class elements.
     * @throws PersistentBusObjStateException
	*/
	private void mapFromVector(CxVector data) throws PersistentBusObjStateException {
		
        int cursor=0;

		try {
            stateOwnerName = (String)data.elementAt(cursor++);
            connectorName = (String)data.elementAt(cursor++);
			
			queueIndex = ((Integer) data.elementAt(cursor++)).intValue();
			Integer stat = (Integer) data.elementAt(cursor++);
            stateStatus = stat != null ? stat.intValue(): 1;
			
			java.sql.Timestamp failureTs = (java.sql.Timestamp) data.elementAt(cursor++);
			failureDateTime = failureTs == null ? null : failureTs.toString();
                
			java.sql.Timestamp expirationTs = (java.sql.Timestamp) data.elementAt(cursor++);
			expirationDateTime = expirationTs == null ? null : expirationTs.toString();
            
            scenarioName = (String) data.elementAt(cursor++);
            scenarioState = ((Integer) data.elementAt(cursor++)).intValue();

            uuid = (String)  data.elementAt(cursor++);
			eventSeqKey = ((Integer) data.elementAt(cursor++)).intValue(); 
			callingCollabName = (String) data.elementAt(cursor++);
        } 
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
           throw new PersistentBusObjStateException(msg.generateMsg(2001, 8,"CxPBusObjState"));
        }
	}

    
 	/**
	 * mapMsgFromVector
	 * <p>
	 * Description: assigns the message chunk and the keys from a row of the
	 * message table.
     * @throws PersistentBusObjStateException
	*/
	private void mapMsgFromVector(CxVector data) throws PersistentBusObjStateException {
				
        int cursor=1;

		try {

			stateMessage = (String)data.elementAt(cursor++);
            stateOwnerName = (String)data.elementAt(cursor++);
			connectorName = (String)data.elementAt(cursor++);
			queueIndex = ((Integer) data.elementAt(cursor++)).intValue();
		
        } 
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
           throw new PersistentBusObjStateException(msg.generateMsg(2001, 8,"CxPBusObjState"));
        }
	}


	 /**
	  * mapFromVectorWithMessageAndFailure
	  * <p>
	  * Description: assigns a row of the state/message/WIP object join to the
	  * class elements, retrieving the message blob with the given session.
      *
      * @throws PersistentBusObjStateException
	  */
	 private void mapFromVectorWithMessageAndFailure(CxVector data, 
		PersistentSession blobSess) 
			throws PersistentBusObjStateException {
			
	     int cursor=0;

		try { 
	    	stateOwnerName = (String)data.elementAt(cursor++);
		    connectorName = (String)data.elementAt(cursor++);
			
   		    queueIndex = ((Integer) data.elementAt(cursor++)).intValue();
			stateStatus = (Integer) data.elementAt(cursor++);
			
		    //Get the blob id
            String temp = (String)data.elementAt(cursor++);
            PersistentBlob blobService;
            long blobId = 0;
            if(temp != null && temp.trim().length() > 0){
                blobId = Long.parseLong(temp);

            }
            if(blobId != 0){
                blobService = new PersistentBlob(PersistentBlob.WIPS_DB_PERSISTENT_BLOBS_TABLE);
                stateMessage = blobService.retrieveBLOB(blobSess,blobId);

            }
		    if (stateMessage == null)
		        stateMessage="";
            
            busObjName = (String)data.elementAt(cursor++);
            busObjVerb = (String)data.elementAt(cursor++);

			java.sql.Timestamp failureTs = (java.sql.Timestamp) data.elementAt(cursor++);
			failureDateTime = failureTs == null ? null : failureTs.toString();
                
			java.sql.Timestamp expirationTs = (java.sql.Timestamp) data.elementAt(cursor++);
			expirationDateTime = expirationTs == null ? null : expirationTs.toString();
            
            scenarioName = (String) data.elementAt(cursor++);
            scenarioState = ((Integer) data.elementAt(cursor++)).intValue();

            uuid = (String)  data.elementAt(cursor++);

			callingCollabName = (String) data.elementAt(cursor++);
			
		} catch (ArrayIndexOutOfBoundsException ioobe) {
			throw new PersistentBusObjStateException(msg.generateMsg(2001, 8,"CxPBusObjState"));
		} catch (InterchangeExceptions ie) {
			throw new PersistentBusObjStateException(msg.generateMsg(2001, 8,"CxPBusObjState"));
		}
	}
	 
	/**
	 * mapToVector
	 * <p>
	 * Description: builds the row written to the state table.
     *
	 * @return CxVector - this is the collection of elements that needs to be written to the DB
	 */
	private CxVector mapToVector() {
		
        CxVector args = new CxVector();
		args.addElement(stateOwnerName);
		args.addElement(connectorName);
		args.addElement(new Integer(queueIndex));
		args.addElement(new Integer(stateStatus));
		args.addElement(new java.sql.Timestamp(System.currentTimeMillis()));
        
        // an unparsable expiration time is written as null
        java.sql.Timestamp ts = null;
        try {
            if(expirationDateTime != null)
                ts = java.sql.Timestamp.valueOf(expirationDateTime);
        } catch (IllegalArgumentException ex) {}
        
        args.addElement(getSqlNullable(ts));
        args.addElement(getSqlNullable(scenarioName));
        args.addElement(new Integer(scenarioState));
        args.addElement(getSqlNullable(uuid));
		args.addElement(new Integer(eventSeqKey));
		args.addElement(getSqlNullable(callingCollabName));
      
       
		return args;
	}

 	
    
 	/**
	 * mapToMessageVector
	 * <p>
	 * Description: builds the row written to the message table, which
	 * holds the blob id of the message.
     * 
	 * @return CxVector - this is the collection of elements that needs to be written to the DB
	 */
	private CxVector mapToMessageVector()  {
        CxVector args = new CxVector();
        args.addElement(new Integer(0)); // messageIndex
        args.addElement(Long.toString(blobID));
        args.addElement(stateOwnerName);
        args.addElement(connectorName);
        args.addElement(new Integer(queueIndex));
    	return args;
    }
    
	
	/**
	 * getStateOwnerName
	 * 
	 * @return String - the name of the owner of this state
	 */
	public String getStateOwnerName() {
		return stateOwnerName;
	}

	/**
	 * setStateOwnerName
	 * <p>
	 * Description: sets the name of the state owner name
	 * @param oName - the passed in state owner name parameter
	 */
	public void setStateOwnerName(String oName) {
		stateOwnerName = oName;
	}

	/**
	 * getConnectorName
	 * <p>
	 * Description: the connector's name
     * @return String - name of the connector
	 */
	public String getConnectorName() {
		return connectorName;
	}
	
	/**
	 * setConnectorName
	 * <p>
	 * Description: sets the connector name of the 
	 * primary key of this entity.
	 * @param con - sets the connector name
	 */
	public void setConnectorName(String con) {
		connectorName = con;
	}
	            
	/**
	 * getQueueIndex
	 *
	 * @return int - connector local index value of the business object
	 */
	public int getQueueIndex() {
		return queueIndex;
	}
    
	public void setQueueIndex(int val) {
		queueIndex = val;
	}

	public void setStatus(int val) {
		stateStatus = val;
	}
	
	public int getStatus() {
		return stateStatus;
	}

	public String getBusObjName() {
		return busObjName;
	}

	public String getBusObjVerb() {
		return busObjVerb;
	}

	public String getFailureDateTime() {
		return failureDateTime;
	}

	public String getExpirationDateTime() {
		return expirationDateTime;
	}
    
	public String getScenarioName() {
		return scenarioName;
	}

	public int getScenarioState() {
		return scenarioState;
	}
	
	public String getUUID() {
		return uuid;
	}
	
	public void setUUID(String currUUID)
	{
	    uuid = currUUID;
	}
	
	public int getEventSeqKey() {
		return eventSeqKey;
	}

	public void setEventSeqKey(int val) {
		eventSeqKey = val;
	}

    public void setMessage(String msg){
		stateMessage = msg;
    }

    public String getMessage(){
		return stateMessage;
    }


	
    public String getCallingCollabName() {
	    return callingCollabName;
    }
    
    public void setCallingCollabName(String caller) {
	    callingCollabName = caller;
    }
    
    
	/**
	 * getAllStateOwnerNames
	 * <p>
	 * Description: adds the distinct state owner names and calling
	 * collaboration names to the given vector.
	 * @param outVector - the vector to fill
	 */
	public void getAllStateOwnerNames(CxVector outVector)
	    throws PersistentBusObjStateException {
        PersistentSession sess = null;
        try {
            sess = getConnection(0); 
        } catch (InterchangeExceptions ie) {
            throw new PersistentBusObjStateException(ie.getExceptionObject());
        }
        
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        try {
        while (tryCount <= numRetries) {
        try {
            sess.doService(ALL_DISTINCT_STATE_OWNER_NAMES);
            CxVector temp = null;
            while (sess.hasMoreElements())
            {
                temp = sess.nextElement();
                if(temp.elementAt(0) != null)
                    outVector.addElement((String)temp.elementAt(0));
            }

            sess.doService(ALL_DISTINCT_CALLING_COLLAB_NAMES);
            String temp2 = null;
            while (sess.hasMoreElements())
            {
                temp2 = (String)sess.nextElement().elementAt(0);
                if(temp2 != null && !outVector.contains(temp2))
                    outVector.addElement(temp2);
            }
            return;
        } catch (PersistentSessionException pse) {
            try {
                sess.rollback();
                outVector.clear();
            } catch (Throwable t) {
                throw new PersistentBusObjStateException(msg.generateMsg(7029, 6," ", pse.getMessage()));
            }

            if (pse.isThisADeadlockException()) {
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");

                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }

                }
                else
                {
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                    throw new PersistentBusObjStateException(msg.generateMsg(7029, 6," ",pse.getMessage()));                                    
                }                            
            } else {
                throw new PersistentBusObjStateException(msg.generateMsg(7029, 6," ",pse.getMessage()));                                    
            }            
        }
       }
        } finally {
            sess.release();                     
        }
    
    }
        
	private void upgradeToBlobs(PersistentSession sess) throws PersistentBusObjStateException
	{
	    int dbms = getConfiguredDbms();
		CxVector vals = new CxVector();
		CxVector events = new CxVector();
		String blobChunkOK = null;
		String blobChunkInvalid = null;
        
        try {
            if (dbms == 1)
            {
                blobChunkOK = " messageChunk != '' ";
                blobChunkInvalid = " messageChunk = '' ";
            }
            else if (dbms == 3)
            {
                blobChunkOK = " messageChunk is not null ";
                blobChunkInvalid = " messageChunk is null ";
            }

            // get all CxPBusObjMessage rows that hold a message chunk
            String queryString = "select * from "+MESSAGE_TABLE_NAME+" where "+
                                           blobChunkOK +" order by stateOwnerName, "+
                                           " connectorName, queueIndex, messageIndex";
            sess.executeImmediate(queryString);
                                           
            reconstituteMsgChunks(sess, events);
            
            // if we had messages...
            if (events.size() > 0)
            {
                PersistentBlob blobHelper = new PersistentBlob(PersistentBlob.WIPS_DB_PERSISTENT_BLOBS_TABLE);
                blobHelper.initAccessors();
                blobHelper.registerAccessors(sess);
            
                PersistentBusObjState pbot = (PersistentBusObjState)events.firstElement();
                pbot.initAccessors();
                pbot.registerAccessors(sess);
                pbot.initSpecialAccessors();
                pbot.registerSpecialAccessors(sess);
                                   
                for (Enumeration e = events.elements(); e.hasMoreElements();)
                {   
                    PersistentBusObjState state = (PersistentBusObjState)e.nextElement();
                    // delete the chunk rows...
                    vals.removeAllElements();
                    vals.addElement(state.stateOwnerName);
                    vals.addElement(state.connectorName);
                    vals.addElement(new Integer(state.queueIndex));
                    sess.executeImmediate("delete from "+MESSAGE_TABLE_NAME+
                                               " where stateOwnerName = ? "+
                                               " and connectorName = ? and "+
                                               "queueIndex = ?", vals);

                    // ...and write one row referencing the new blob
                    state.blobID = blobHelper.createBLOB(sess, state.stateMessage);
                    vals.removeAllElements();
                    vals.addElement(new Integer(0));
                    vals.addElement(Long.toString(state.blobID));
                    vals.addElement(state.stateOwnerName);
                    vals.addElement(state.connectorName);
                    vals.addElement(new Integer(state.queueIndex));
                    sess.doService(INSERT_STATE_MESSAGE, vals);
                }                   
            } 
            sess.executeImmediate("update "+MESSAGE_TABLE_NAME+
                                    " set messageChunk = '0' where "+
                                    blobChunkInvalid); 
        }                                   
		catch (InterchangeExceptions ie)
        {                                   
		    CxVector args = new CxVector(2);
		    args.addElement(MESSAGE_TABLE_NAME);
		    args.addElement(ie.getMessage());
		    throw new PersistentBusObjStateException(CxContext.msgs.generateMsg(2164, 6, args));
		}
	}
    
    /**
     * Reconstitute the message table rows into a vector of PersistentBusObjStates.
     * They only hold the keys and the joined message, which is what is needed
     * to create a blob.
     * 
     * @param rs the session holding the result rows
     * @param changeMsgState the vector to put the states into
     */
    private void reconstituteMsgChunks(PersistentSession rs, CxVector changeMsgState)
        throws PersistentBusObjStateException
    {
        PersistentBusObjState pbos = null;
        try {
            while (rs.hasMoreElements())
            {
                CxVector currentRow = rs.nextElement();
               
                if (pbos != null && rowIsForMsgObject(pbos, currentRow))
                {
                    // it belongs to the current message
                    pbos.appendChunkToStateMessage(currentRow);
                }
                else
                {
                    // first chunk of the next message
                    pbos = new PersistentBusObjState(currentRow, true);
                    changeMsgState.addElement(pbos);
                }
            }
        } 
        
        catch (PersistentSessionException pse)
        {
		    CxVector args = new CxVector(2);
		    args.addElement(MESSAGE_TABLE_NAME);
		    args.addElement(pse.getMessage());
		    throw new PersistentBusObjStateException(CxContext.msgs.generateMsg(2164, 6, args));
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
		    CxVector args = new CxVector(2);
		    args.addElement(MESSAGE_TABLE_NAME);
		    args.addElement(aioobe.getMessage());
		    throw new PersistentBusObjStateException(msg.generateMsg(2164, 6, args));
        }
    }

     /**
     * appendChunkToStateMessage
     *
     * Append a message chunk to the state message, without a trailing delimiter.
     *
     * @param currentRow - row of the message table
     * @throws PersistentBusObjStateException
     */
    private void appendChunkToStateMessage(CxVector currentRow)
        throws PersistentBusObjStateException {
        try{
            String msgChunk = (String)currentRow.elementAt(1);

            int len = msgChunk.length();

            if(msgChunk.charAt(len-1) == DELIM.charAt(0))
            {
                msgChunk = (msgChunk.substring(0, len-1));
            }

            stateMessage += msgChunk;
        } catch (ArrayIndexOutOfBoundsException ae){
            throw  new PersistentBusObjStateException(CxContext.msgs.generateMsg(2164,
            8, MESSAGE_TABLE_NAME, ae.toString()));
    }
    }


    /**
     * rowIsForMsgObject
     *
     * Is the current row for the given state's message?
     *
     * The components of the message PK are stateOwnerName
     * and connectorName and queueIndex
     * @param obj the PersistentBusObjState being reconstituted
     * @param currentRow row of the message table
     * @return true if the currentRow belongs to the passed in state
     * @throws PersistentBusObjStateException
     */
    private boolean rowIsForMsgObject(PersistentBusObjState obj, CxVector currentRow)
        throws PersistentBusObjStateException {

        String stateOwner = null;
        String connector = null;
        int qIndex=0, cursor=2;

        try {
            stateOwner = (String)currentRow.elementAt(cursor++);
            connector = (String)currentRow.elementAt(cursor++);
            qIndex = ((Integer)currentRow.elementAt(cursor++)).intValue();

        } catch (ArrayIndexOutOfBoundsException ae){
            throw  new PersistentBusObjStateException(CxContext.msgs.generateMsg(2164,
            8, MESSAGE_TABLE_NAME, ae.toString()));
        }
        return (connector.equals(obj.connectorName) &&
                stateOwner.equals(obj.stateOwnerName) &&
                qIndex == obj.getQueueIndex());

            }

    public void howManyStateRecords(HashMap recovery, Hashtable keys)
        throws PersistentBusObjStateException
    {   
        
         // Open the database connection
        PersistentSession sess = null;
        try {
            sess = getConnection(0);
        } catch (InterchangeExceptions ie) {
            throw new PersistentBusObjStateException(ie.getExceptionObject());
        }
        CxVector args = new CxVector(1);
        int previousQueueIndex=0;
        int count = 0;
        WIPKey keyRec = null;
        Object[] ownerNames = recovery.keySet().toArray();
        
        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries) {
        try {

            // for each owner and list of queue indexes...
            for(int i=0; i < recovery.size(); i++)
            {
                args.addElement(ownerNames[i].toString());
                CxVector queueIndexes = (CxVector)recovery.get(ownerNames[i]);

                 
                sess.doService(RETRIEVE_ALL_EVENTS_SORTED, args);
                CxVector currentRow;
                Integer currQueueIndex;

                //Iterate through each event associated with this owner
                while(sess.hasMoreElements())
                {
                    currentRow = sess.nextElement();
                    currQueueIndex = (Integer)currentRow.firstElement();
                    if(!queueIndexes.contains(currQueueIndex))
                        continue;
                    if(previousQueueIndex==0) //init case
                        count++;
                    else if(previousQueueIndex== currQueueIndex.intValue())
                    {
                        //same queue index, so increment the count
                        count++;
                    }
                    else
                    {
                      
                        keyRec = (WIPKey)keys.get(new StringBuffer().append(ownerNames[i].toString()).append(previousQueueIndex).toString());
                        if( keyRec != null)
                            keyRec.setStateRefCount(count);
                        count=1;
                    }
                    previousQueueIndex = currQueueIndex.intValue();
                }
                keyRec = (WIPKey)keys.get(new StringBuffer().append(ownerNames[i].toString()).append(previousQueueIndex).toString());
                if( keyRec != null)
                    keyRec.setStateRefCount(count);
                count=0;
                //reset for next iteration of loop
                args.removeAllElements();
            }
            sess.release();
            break;
            
        } catch (PersistentSessionException pse) {
            try {
                sess.rollback();
            } catch (Throwable t) {
                sess.release();
                throw new PersistentBusObjStateException(pse.getExceptionObject());
            }

            if (pse.isThisADeadlockException()) {
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
    
                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }
    
                }
                else
                {
                    sess.release();
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                    throw new PersistentBusObjStateException(pse.getExceptionObject());                                    
                }                            
            } else {
                sess.release();
                throw new PersistentBusObjStateException(pse.getExceptionObject());                                    
            }
        } catch (Exception e){
        
            e.printStackTrace();
            sess.release();
            throw new PersistentBusObjStateException(e.toString());
        }
       }
    }

    /**
     * getWipRefCount
     * <p>
     * Returns the number of business objects that have the same
     * connector name and queue index.
     * @param connectorName
     * @param queueIndex
     * @return int
     * @throws PersistentSessionException
     * @throws TempPersistentEntityException
     */
    public int getWipRefCount(String connectorName, int queueIndex)
        throws PersistentSessionException, TempPersistentEntityException
    {
        PersistentSession sess = null;
        CxVector vals;

        try {
        // Open the database connection
        sess = getConnection(0);

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries) {
        
        try {
            vals = new CxVector();
            // Load the connector name and queue index elements
            vals.addElement(connectorName);
            vals.addElement(new Integer(queueIndex));
            // Execute the query string against the db
            sess.doService(RETRIEVE_WIP_REF_COUNT, vals);
            // Return the updated count
            if (sess.hasMoreElements())
            {
            	return (Integer)sess.nextElement().get(0);
            }
            else
            	return 0;
        } catch (PersistentSessionException pse) {
        
            try {
                sess.rollback();
            } catch (Throwable t) {
                throw pse;
            }
            if (pse.isThisADeadlockException()) {
            
                if ((tryCount != numRetries) && numRetries != 0)
                {
                    int sleepTime = sleepInterval * tryCount;
                    tryCount++;
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
    
                    try
                    {
                        Thread.currentThread().sleep(sleepTime);
                    }
                    catch (InterruptedException ignore)
                    {
                    }

                }
                else
                {
                    CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                    throw pse;
                }                            
            } else {
                    throw pse;
                }
        }
       }
        return 0;
        } finally {
            if (sess != null)
            {
            	sess.release();
                sess = null;
            }
        }
    }
    

    /**
     * getWipRefCount
     * <p>
     * Returns the number of business objects that have the same
     * connector name and queue index.
     * @param connectorName
     * @param queueIndex
     * @param session
     * @return int
     * @throws PersistentSessionException
     * @throws TempPersistentEntityException
     */
    public int getWipRefCount(String connectorName, int queueIndex, PersistentSession session)
        throws PersistentSessionException, TempPersistentEntityException
    {

        int numRetries = CxConfig.getDeadlockRetryCount();
        int sleepInterval = CxConfig.getDeadlockRetryInterval();
        int tryCount=1;

        while (tryCount <= numRetries)
        {

		    try {

            CxVector vals = new CxVector();
            // Load the connector name and queue index elements
            vals.addElement(connectorName);
			vals.addElement(new Integer(queueIndex));
            // Execute the query string against the db
            session.doService(RETRIEVE_WIP_REF_COUNT, vals);
            // Return the updated count
            if (session.hasMoreElements()) {
            	return (Integer)session.nextElement().get(0);
            }
            else
            	return 0;
        	} catch (PersistentSessionException pse) {
        
            	try {
                	CxContext.log.logMsg(CxContext.msgs.generateMsg(5537, 2, pse.getMessage()));
                	session.rollback();
            	} catch (Throwable t) {
                	CxContext.log.logMsg(CxContext.msgs.generateMsg(5538, 8, t.getMessage()));
                	throw pse;
            	}
            	if (pse.isThisADeadlockException()) {
            
                	if ((tryCount != numRetries) && numRetries != 0)
                	{
                	    int sleepTime = sleepInterval * tryCount;
                		tryCount++;
                    	CxContext.log.logMsg(CxContext.msgs.generateMsg(5533, 2, pse.getMessage()));
                    	CxContext.log.logMsg("Sleeping for : "+sleepTime+" ms");
    
                    	try
                    	{
                        	Thread.currentThread().sleep(sleepTime);
                    	}
                    	catch (InterruptedException ignore)
                    	{
                    	}

                	}
                	else
                	{
                    	CxContext.log.logMsg(CxContext.msgs.generateMsg(5532, 8, pse.getMessage()));            
                    	throw pse;
	                }                            
    	        } else {
        	            throw pse;
            	    }
	        } 
       }
       return 0;
    }
	
}
