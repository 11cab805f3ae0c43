package app.message.codes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodesTest {
    @Test
    public void namesKnownIdsAndFallsBackForOthers() {
        assertEquals("SPEEDTEST_TCP_UPLOAD_START", MessageId.name(32));
        assertEquals("MESSAGE_ID_DETAIL_SETTING", MessageId.name(144));
        assertEquals("Unknown:34", MessageId.name(34));
    }

    @Test
    public void namesKnownTypesAndFallsBackForOthers() {
        assertEquals("SPEEDTEST", MessageType.name(6));
        assertEquals("DETAIL SETTING", MessageType.name(16));
        assertEquals("Unknown:12", MessageType.name(12));
    }
}
