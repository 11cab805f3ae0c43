package app.policy;

import l0.PolicyInput;

public class RejectAllPolicy implements Policy {
    static final RejectAllPolicy instance = new RejectAllPolicy();
    private static final PolicyFactory factory = new RejectAllFactory();


    @Override
    public boolean accepts(Object object, Policy.PolicyContext context) {
        return false;
    }

    public static PolicyFactory getFactory() {
        return factory;
    }

    public static class RejectAllFactory implements PolicyFactory {
        @Override
        public Policy create(PolicyInput policyInput, boolean optional) {
            return instance;
        }
    }
}
