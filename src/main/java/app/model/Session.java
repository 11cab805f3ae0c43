package app.model;

/**
 * The session a connection belongs to.
 */
public class Session {
}
