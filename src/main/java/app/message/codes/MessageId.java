/*
 * Turns a numeric message id into a readable name for logs or display. Ids are grouped by their
 * high four bits: 0x00 to 0x09 phone status, 0x10 Wi-Fi, 0x20 TCP speed test, 0x30 UDP, 0x40 web
 * test, 0x50 stop and teardown, 0x60 RF, 0x70 constants, 0x80 voice test and 0x90 detail settings.
 * Any id outside the listed cases yields "Unknown:" plus the number.
 */
package app.message.codes;

/**
 * Abstract so it is not instantiated; it holds only a static lookup.
 */
public abstract class MessageId {
    /**
     * Pure lookup with no state: name(33) gives "SPEEDTEST_TCP_DOWNLOAD_START" and name(10) gives
     * "Unknown:10".
     */
    public static String name(int id) {
        switch (id) {
            case 0:
                return "OPERATE_END_ALL";
            case 1:
                return "MESSAGE";
            case 2:
                return "PHONEINFO";
            case 3:
                return "PHONEINFO_TIMER_START";
            case 4:
                return "PHONEINFO_TIMER_START_RESULT";
            case 5:
                return "SIGNALSTRENGTH";
            case 6:
                return "LOCATION";
            case 7:
                return "BATTERY";
            case 8:
                return "CURRENTLOCATION_RESULT";
            case 9:
                return "PHONESTATUS";
            // 16 is 0x10, the start of the Wi-Fi group; 10 to 15 have no case.
            case 16:
                return "WIFI_STATE_CHANGE";
            case 17:
                return "WIFI_STATE_RESULT";
            case 18:
                return "WIFI_CONNECTION";
            case 19:
                return "WIFI_CONNECTION_RESULT";
            // 32 is 0x20; upload and download starts are 32 and 33, their results are 35 and 36,
            // and 34 has no case.
            case 32:
                return "SPEEDTEST_TCP_UPLOAD_START";
            case 33:
                return "SPEEDTEST_TCP_DOWNLOAD_START";
            case 35:
                return "SPEEDTEST_TCP_UPLOAD_RESULT";
            case 36:
                return "SPEEDTEST_TCP_DOWNLOAD_RESULT";
            case 37:
                return "SPEEDTEST_TCP_UPLOAD_RESULT_END";
            case 38:
                return "MSPEEDTEST_TCP_DOWNLOAD_RESULT_END";
            case 48:
                return "SPEEDTEST_UDP_START";
            case 49:
                return "SPEEDTEST_UDP_RESULT";
            case 50:
                return "SPEEDTEST_UDP_RESULT_END";
            case 51:
                return "SPEEDTEST_SEND_RESULT";
            case 64:
                return "SPEEDTEST_WEB_START";
            case 65:
                return "SPEEDTEST_WEB_START_LAST";
            case 66:
                return "SPEEDTEST_WEB_PROGRESS";
            case 67:
                return "SPEEDTEST_WEB_RESULT";
            case 68:
                return "SPEEDTEST_WEB_RESULT_END";
            case 69:
                return "SPEEDTEST_WEB_INIT_CNT";
            case 70:
                return "SPEEDTEST_WEB_RESULT_SEND";
            case 71:
                return "CONTENTWEB_RESULT_SEND";
            case 80:
                return "SPEEDTEST_STOP";
            case 81:
                return "SPEEDTEST_DESTROY";
            case 96:
                return "RF_INFO";
            case 112:
                return "SPEEDTEST_CONSTANTS";
            // 128 is 0x80, the voice test group, whose names keep a MESSAGE_ID_ prefix.
            case 128:
                return "MESSAGE_ID_VOICE_READY";
            case 129:
                return "MESSAGE_ID_VOICE_START";
            case 130:
                return "MESSAGE_ID_VOICE_STOP";
            case 131:
                return "MESSAGE_ID_VOICE_RESULT";
            case 132:
                return "MESSAGE_ID_VOICE_END";
            case 133:
                return "MESSAGE_ID_VOICE_REPORTING";
            case 134:
                return "MESSAGE_ID_VOICETEST_RESULT_SEND";
            case 144:
                return "MESSAGE_ID_DETAIL_SETTING";
            // Unlisted ids never throw, and the raw number stays in the text so it still shows in
            // logs.
            default:
                return "Unknown:" + id;
        }
    }
}
