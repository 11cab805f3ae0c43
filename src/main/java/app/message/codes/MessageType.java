/*
 * Maps a numeric message type to a readable name; types are a coarser category than message ids,
 * running 1 to 9 and then 16, and any other value, including 0, yields "Unknown:" plus the number.
 */
package app.message.codes;

public abstract class MessageType {
    public static String name(int messageType) {
        switch (messageType) {
            case 1:
                return "MESSAGE";
            case 2:
                return "PHONEINFO";
            case 3:
                return "SIGNALSTRENGTH";
            case 4:
                return "LOCATION";
            case 5:
                return "BATTERY";
            case 6:
                return "SPEEDTEST";
            case 7:
                return "RF";
            case 8:
                return "KEEPALIVE";
            case 9:
                return "VOICETEST";
            case 16:
                return "DETAIL SETTING";
            default:
                return "Unknown:" + messageType;
        }
    }
}
