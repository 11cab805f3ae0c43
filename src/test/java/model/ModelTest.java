package model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.policy.Policy;
import app.policy.RejectAllPolicy;
import app.sample.Sample;

import org.junit.Test;

public class ModelTest {
    @Test
    public void recordToStringListsEveryField() {
        ReportRecord record = new ReportRecord();
        record.setType(6);
        record.setToken("t1");
        record.setSourceName("src");
        record.setUrl("http://x");
        String text = record.toString();
        assertTrue(text, text.contains("type=6") && text.contains("token=t1"));
        assertTrue(text, text.contains("sourceName=src") && text.contains("url=http://x") && text.contains("name="));
        Sample sample = new Sample();
        sample.setMaxValue(2.5);
        assertTrue(sample.toString().contains("maxValue=2.5"));
    }

    @Test
    public void rejectingPolicyRefusesEverythingAndIsShared() {
        Policy policy = RejectAllPolicy.getFactory().create(null, false);
        assertSame(policy, RejectAllPolicy.getFactory().create(null, true));
        assertFalse(policy.accepts("anything", null));
    }
}
