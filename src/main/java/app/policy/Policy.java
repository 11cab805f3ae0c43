package app.policy;

/**
 * Decides whether an object is accepted in a given context.
 */
public interface Policy {
    boolean accepts(Object object, PolicyContext context);

    /**
     * What a policy may consult while it decides.
     */
    interface PolicyContext {
    }
}
