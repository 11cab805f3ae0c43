package app.policy;

import l0.PolicyInput;

public interface PolicyFactory {
    Policy create(PolicyInput policyInput, boolean optional);
}
