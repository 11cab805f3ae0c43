package y4;

/**
 * The configuration a connection was opened with.
 */
public class Config {
}
