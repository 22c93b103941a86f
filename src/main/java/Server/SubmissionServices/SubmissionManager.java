package Server.SubmissionServices;

/** The server's submission service; its CORBA servant is IdlSubmission. */
public class SubmissionManager {
}
