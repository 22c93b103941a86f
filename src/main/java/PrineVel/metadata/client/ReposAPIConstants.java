package PrineVel.metadata.client;

/** Constants of the repository API shared by its handlers; the delete handler uses none yet. */
public interface ReposAPIConstants {
}
