package storage;

/**
 * Holds the stored configuration that NetworkSpeedUtils keeps in dbConfig.
 */
public class ConfigHolder {
}
