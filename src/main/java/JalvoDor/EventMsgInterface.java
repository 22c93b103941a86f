/*
 * Connects an agent to a messaging session: it publishes on a send queue, subscribes itself to a
 * listen queue, runs each incoming business object through the agent's verb, and answers with
 * either an acknowledgement or the returned business object. createSession drives setup:
 * initMessaging reads the queue names and builds dvrSession, then startQueues publishes and
 * subscribes, with initFailed deciding whether createSession does anything. Incoming objects pass
 * receiverCallback, gotBusObj, DoVerbFor and checkStatus, which chooses between postAckWithCookie
 * and the three-argument postBusObj. Subscription deliveries go through deliverBusObj to the
 * two-argument postBusObj, which throttles on the send queue's depth.
 */
package JalvoDor;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.Connectors.ConnStatus;
import PrineVel.Exceptions.MonitorException;
import PrineVel.Exceptions.MsgDrvException;
import PrineVel.Exceptions.TransportException;
import PrineVel.Messaging.BusObjMsgObject;
import PrineVel.Messaging.DataCommSession;
import PrineVel.Messaging.DeliveryProxy;
import PrineVel.Messaging.MQSeries.CxMQSession;
import PrineVel.Messaging.MsgDriver;
import PrineVel.Messaging.ReceiverCallback;
import PrineVel.Messaging.TransactionBusObjMsgObject;
import PrineVel.Messaging.UntypedMsgObject;
import PrineVel.ReturnStatusDescriptor;
import PrineVel.StringMessage;

public class EventMsgInterface implements ReceiverCallback, DeliveryProxy
{
    private static final String copyright = "(C) Copyright Example Corporation 1997, 2003.";
    /**
     * Filled by initMessaging from the ListenQueue and SendQueue configuration properties.
     */
    protected String ListenQ, SendQ;
    /**
     * Created in initMessaging; every send, subscribe, suspend and resume dereferences it, so
     * initMessaging must run first.
     */
    protected DataCommSession dvrSession;
    protected Agent agentBOM;

    /**
     * Starts true so the first createSession call initializes; only a successful publish in
     * startPublisher sets it false.
     */
    private boolean initFailed = true;
    /**
     * Return codes of checkStatus; SENDSTATUS is also the switch case for status -1 and the ack
     * text sent while inactive.
     */
    private static final int SENDBUSOBJ = 1;
    private static final int SENDSTATUS = -1;

    private static int FAILURE_EXIT_STATUS = -1;

    /**
     * Set only when the two-argument postBusObj fails to send; read through
     * getMessageTransportFailed.
     */
    private boolean messageTransportFailed = false;

    // cached depth of the send queue
    private int currentDepth;
    /**
     * Loaded from the queue on the first delivery, then currentDepth is only incremented per send
     * and re-read while it sits at or above 90 percent of maximumDepth.
     */
    private int maximumDepth;
    private boolean QueueStatusRead = false;


    /**
     * Leaves agentBOM null, so the logging and verb paths need a subclass to set it.
     */
    protected EventMsgInterface()
    {
    }

    public EventMsgInterface(Agent agentBOM)
    {
        this.agentBOM = agentBOM;
    }

    /*
    	Start the message queues the agent is configured to monitor
    */
    public void startQueues() throws MsgDrvException
    {
        // Publishing comes first, so a failure opening the send queue throws before subscribing
        // and leaves initFailed true.
        startPublisher();
        // business objects on the listen queue come to receiverCallback
        dvrSession.subscribe(ListenQ, this);
    }


    /*
    	re-initialize the communication channel if it was previously failed.
    */
    public void createSession() throws TransportException
    {
        // Already running, so the call does nothing.
        if (!this.initFailed)
            return;

        try
        {
            initMessaging();
            startQueues();
        }
        catch (MsgDrvException e)
        {
            // Needed because subscribe can fail after publish succeeded and set initFailed false;
            // resetting it lets the next createSession retry.
            this.initFailed = true;
            throw new TransportException(e.getExceptionObject());
        }
    }

    /*
    	Initialize the messaging system
    */
    protected void initMessaging() throws MsgDrvException
    {
        ListenQ = AppEndConfig.getConfig().getConfigProp("ListenQueue");
        SendQ = AppEndConfig.getConfig().getConfigProp("SendQueue");

        // The session is created under the connector's name.
        dvrSession = new MsgDriver().createSession(AppEnd.getTheEnd().getConnectorName());
    }

    /*
    	Start publishing on the send queue
    */
    private void startPublisher() throws MsgDrvException
    {
        // report the open of the send queue
        agentBOM.logMsg(CxContext.msgs.generateMsg(17053, JavaConnectorUtil.XRD_INFO, SendQ).getFormattedMsg(), JavaConnectorUtil.XRD_INFO);

        try
        {
            dvrSession.publish(SendQ);
            this.initFailed = false;
        }
        catch (MsgDrvException e)
        {
            this.initFailed = true;
            throw e;
        }
    }

    /*
    	OVERRIDES ReceiverCallback interface
    */
    public void receiverCallback(BusObjMsgObject msg)
    {
        // The payload is cast to String, so any other payload type throws ClassCastException here.
        String bo = (String) msg.getMsg();
        String tag = msg.getTag();
        boolean isTxn = (msg instanceof TransactionBusObjMsgObject) ? true : false;

        // While the agent is inactive the object is dropped without any reply, only traced at
        // level 2 or above.
        if (agentBOM.getConnState() != ConnStatus.INACTIVE)
        {
            gotBusObj(bo, msg.getMagicId(), isTxn, tag);
        }
        else
        {
            if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL2)
            {
                agentBOM.trace("Business Object ignored - currently inactive.");
            }
        }
    }

    /*
    	OVERRIDES ReceiverCallback interface
    */
    public void receiverCallback(UntypedMsgObject msg)
    {
        // Untyped messages are never processed, only traced.
        String rc = (String) msg.getMsg();
        String name = msg.getName();

        if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL2)
        {
            agentBOM.trace("Untyped Message ignored - " + name);
        }
    }

    /*
    	Process a business object received from the queue
    */
    private void gotBusObj(String bo, String magicID, boolean isTxn, String tag)
    {
        // The verb can change the bucket's content, and that content is what goes back as the
        // business object.
        StringBucket boSTR = new StringBucket(bo);
        ReturnStatusDescriptor rcDescriptor = new ReturnStatusDescriptor();

        if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL3)
            agentBOM.trace("Received BusObj from Message Queue.");

        // The state is checked again because it can change after receiverCallback; the object is
        // answered with a -1 ack and a fatal log instead of running the verb.
        if (agentBOM.getConnState() == ConnStatus.INACTIVE)
        {
            postAckWithCookie(Integer.toString(SENDSTATUS), magicID, null);
            agentBOM.logMsg(CxContext.msgs.generateMsg(17055, JavaConnectorUtil.XRD_FATAL, bo).getFormattedMsg(), JavaConnectorUtil.XRD_FATAL);
            return;
        }

        // Start the Verb Processing
        // The status returned from the verb is logged by the agent
        int status = agentBOM.DoVerbFor(boSTR, magicID, isTxn, tag, rcDescriptor);

        // XRD_ERROR keeps checkStatus from exiting. Example: status 1 sends the object back,
        // status 0 sends ack "0", and status -2 deactivates the agent, sends ack "-2", then exits
        // below.
        if (checkStatus(status, JavaConnectorUtil.XRD_ERROR, "DoVerbFor()") == SENDSTATUS)
        {
            // Need to return a status - no Business Object
            if (rcDescriptor.getErrorString() == null || rcDescriptor.getErrorString().equals(""))
            {
                postAckWithCookie(Integer.toString(status), magicID, null);
            }
            else
            {
                postAckWithCookie(Integer.toString(status), magicID, rcDescriptor);
            }
            if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL3)
            {
                String sysMsg = "Returning Ack to Interchange for BusObj, Status from Connector: " + status;
                agentBOM.trace(sysMsg);
            }
        }
        else
        {
            // Need to return (possibly) modified BusObj
            if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL3)
            {
                String sysMsg = "Returning BusObj to Interchange for BusObj, Status from Connector: " + status;
                agentBOM.trace(sysMsg);
            }
            // The verb status rides in the descriptor alongside the returned object.
            rcDescriptor.setStatus(status);
            postBusObj(rcDescriptor, boSTR.content, magicID);
        }

        // terminate on an unrecoverable verb status
        if (status == -2)
        {
            // Exit happens after the reply is sent, so the -2 status still reaches the receiver.
            System.exit(FAILURE_EXIT_STATUS);
        }
    }

    /*
    	Post a Business Object to the server
    */
    private int postBusObj(ReturnStatusDescriptor rcDescriptor, String busObj, String magicID)
    {
        // Always returns 0; a send failure terminates the agent and exits the process instead of
        // returning.
        if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL3)
            agentBOM.trace("Posting BusObj to Interchange.");

        try
        {
            BusObjMsgObject toXchng = new BusObjMsgObject(busObj, magicID);
            if (rcDescriptor.getErrorString() == null || rcDescriptor.getErrorString().equals(""))
            {
                // An absent error is sent as the literal text "null".
                rcDescriptor.setErrorString("null");
            }
            toXchng.setReturnObj(rcDescriptor);
            dvrSession.send(toXchng);
        }
        catch (MsgDrvException e)
        {
            // Throws this exception when it can no longer transmit
            agentBOM.logMsg(e.getMessage(), JavaConnectorUtil.XRD_ERROR);
            agentBOM.terminate();
            System.exit(FAILURE_EXIT_STATUS);
        }
        return 0;
    }

    public int deliverBusObj(BusinessObject bobj, int deliveryMode) throws TransportException
    {
        // The magic id is the fixed string "SubscriptionDelivery"; the result is 0 on success or
        // -1 for a monitor or interrupt failure.
        return postBusObj(bobj.toStringMessage().toString(),
                           "SubscriptionDelivery");
    }

    // Poll thread sleeps for 1 min every time depth exceeds 90 percentile.
    private int postBusObj(String busObj, String magicID) throws TransportException
    {
        String qname = null;
        int sendBoStatus = 0;

        if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL3)
            agentBOM.trace("Posting BusObj to Interchange.");

        try
        {
            BusObjMsgObject toXchng = new BusObjMsgObject(busObj, magicID);
            ReturnStatusDescriptor rcDescriptor = new ReturnStatusDescriptor();
            rcDescriptor.setErrorString("null");
            toXchng.setReturnObj(rcDescriptor);

            qname = AppEndConfig.getConfig().getConfigProp("SendQueue");
            // The depth calls need the MQ session type; any other session type throws
            // ClassCastException here.
            CxMQSession session = (CxMQSession)dvrSession;

            // Get the queue status 
            if (!this.QueueStatusRead)
            {
                this.currentDepth = session.getCurrDepth(qname);
                this.maximumDepth = session.getMaxDepth(qname);
                this.QueueStatusRead = true;
            }

            // Example: with maximum 1000 the limit is 900; a cached depth of 900 forces a re-read,
            // and while the queue still holds 900 or more the thread sleeps a minute and loops,
            // stopping once the depth falls below 900.
            while (this.currentDepth >= (0.9 * this.maximumDepth))
            {
                this.currentDepth  = session.getCurrDepth(qname);
                this.maximumDepth  = session.getMaxDepth(qname);

              	if (this.currentDepth  >= (0.9 * this.maximumDepth))
                {
                    CxContext.log.logMsg("Poll Thread is Sleeping for 1 minute " +
                                         "as current MQ Depth exceeds 90 percentile of Maximum Depth ");
                    // Blocks the delivering thread for the full minute.
                    Thread.currentThread().sleep(60000);	
                }
            }

            dvrSession.send(toXchng);

            // Counts this send locally so the queue is not queried on every delivery.
            this.currentDepth ++ ;

            sendBoStatus = 0;
        }
        catch (MonitorException e)
        {
            // Depth lookup failures are logged and reported as -1 without throwing.
            agentBOM.logMsg(CxContext.msgs.generateMsg(17052, JavaConnectorUtil.XRD_FATAL, qname, e.getMessage()).getFormattedMsg(),  JavaConnectorUtil.XRD_FATAL);
            sendBoStatus = -1;
        }
        catch (InterruptedException e)
        {
            // An interrupted sleep abandons the send and returns -1.
            agentBOM.logMsg(CxContext.msgs.generateMsg(17052, JavaConnectorUtil.XRD_FATAL, Thread.currentThread().toString(), e.getMessage()).getFormattedMsg(), JavaConnectorUtil.XRD_FATAL);
            sendBoStatus = -1;
        }
        catch (MsgDrvException e)
        {
            agentBOM.logMsg(e.getMessage(), -1);
            sendBoStatus = -1;
            // A send failure marks the transport failed before throwing, so callers can check it
            // through getMessageTransportFailed.
            setMessageTransportFailed(true);
            throw new TransportException(CxContext.msgs.generateMsg(9047, -1, "PostBusObj", e.toString()));
        }
        return sendBoStatus;
    }

    // Post an Ack with a cookie attached.
    private void postAckWithCookie(String message, String cookie, ReturnStatusDescriptor rcDescriptor)
    {
        if (AppEndConfig.traceLevel >= JavaConnectorUtil.LEVEL3)
            agentBOM.trace("Posting Ack with cookie " + cookie + " to Interchange.");

        // The status is always integer
        StringMessage obj = new StringMessage();
        // The ack body starts with the fields ACK and the status text.
        obj.appendField("ACK");
        obj.appendField(message);

        try
        {
            UntypedMsgObject toXchng = null;
            // Untyped messages contain a name field
            if (rcDescriptor == null)
            {
                // A '\3' character separates the body from the ErrorMsgNotPresent marker; the
                // cookie carries the magic id and the message name is ACK.
                toXchng = new UntypedMsgObject(obj.toString() + '\3' + "ErrorMsgNotPresent",
                                               cookie, "ACK");
                dvrSession.send(toXchng);
            }
            else
             {
			 	// With a descriptor, the ErrorMsgPresent marker and the descriptor's text follow
			 	// as two more '\3'-separated parts.
			 	toXchng = new UntypedMsgObject(obj.toString() + '\3' + "ErrorMsgPresent" + '\3' + rcDescriptor.toStringMessage(), cookie, "ACK");
			    dvrSession.send(toXchng);
			 }
        }
        catch (MsgDrvException e)
        {
            // Throws this exception when it can no longer transmit
            agentBOM.logMsg(e.getMessage(), JavaConnectorUtil.XRD_ERROR);
            // A failed ack ends the agent and the process.
            agentBOM.terminate();
            System.exit(FAILURE_EXIT_STATUS);
        }
    }

    /*
    	A way to perform logging/termination between verbs
    	Returns the status that should be returned to the Interchange server
    */
    protected int checkStatus(int status, int logLevel, String callPoint)
    {
        // Every status other than 1 and -5 is answered with an ack.
        int retVal = SENDSTATUS;

        if (status == 1 || status == -5)
            retVal = SENDBUSOBJ;

        // Negative statuses are logged or handled here
        if (status < 0)
        {
            // Only negative statuses are logged or acted on; zero and positive statuses pass
            // silently.
            switch (status)
            {
                case -5:
                    agentBOM.logMsg(CxContext.msgs.generateMsg(17057, JavaConnectorUtil.XRD_INFO).getFormattedMsg(), logLevel);
                    break;
                case -3:
                    agentBOM.logMsg(CxContext.msgs.generateMsg(17059, logLevel, callPoint).getFormattedMsg(), logLevel);
                    break;
                case -2:
                    // Deactivates the agent; gotBusObj then exits on this status.
                    agentBOM.deactivate();
                    break;
                // A status of -1 is passed through without logging.
                case SENDSTATUS:
                    break;
                default:
                    agentBOM.logMsg(CxContext.msgs.generateMsg(17060, logLevel, callPoint, Integer.toString(status)).getFormattedMsg(), logLevel);
                    break;
            }
            // With a fatal log level any negative status ends the process, whichever case ran.
            if (logLevel == JavaConnectorUtil.XRD_FATAL)
            {
                System.exit(FAILURE_EXIT_STATUS);
            }
        }
        return retVal;
    }

    /**
     * No action is taken for either benchSync form.
     */
    public void benchSync(Object connSpecificInfo)
    {
    }

    public void benchSync(Object connSpecificInfo, boolean completed)
    {
    }

    public void deactivate()
    {
        // Pauses message delivery on the session; activate resumes it.
        dvrSession.suspendMessaging();
    }

    public void activate()
    {
        dvrSession.resumeMessaging();
    }

    public void stopSession() throws TransportException
    {
        // Every call throws, with a null argument.
        throw new TransportException(null);
    }

    private void setMessageTransportFailed(boolean inValue)
    {
        messageTransportFailed = inValue;
    }

    public boolean getMessageTransportFailed()
    {
        return messageTransportFailed;
    }

}
