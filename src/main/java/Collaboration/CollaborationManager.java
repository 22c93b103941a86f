package Collaboration;

/** A collaboration as the server runs it; its CORBA servant is IdlCollaboration. */
public class CollaborationManager {
}
