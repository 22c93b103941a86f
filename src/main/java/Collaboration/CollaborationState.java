package Collaboration;

/** The state of a collaboration; its CORBA servant is IdlCollaborationState. */
public class CollaborationState {
}
