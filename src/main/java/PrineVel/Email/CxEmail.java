package PrineVel.Email;

/** An e-mail notification sender of the server; CxBaseEmail is the base of each one. */
public interface CxEmail {
}
