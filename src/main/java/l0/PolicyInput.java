package l0;

/**
 * What a PolicyFactory builds its policy from.
 */
public interface PolicyInput {
}
