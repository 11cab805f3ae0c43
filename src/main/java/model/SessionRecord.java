/*
 * RecordBase subtype for a session entry with host, messages, status and timing fields, each set
 * independently by a plain setter with no checks.
 */
package model;

public class SessionRecord extends RecordBase {

    private String host;
    private String lastMessage;
    private int depth;
    private int level;
    private int statusCode = 0;
    /**
     * Starts as an empty string, while the other strings start as null.
     */
    private String detail = "";
    /**
     * Separate from RecordBase's index; setIndex2 changes only this one.
     */
    private int index2;
    private int retries;
    private long timestamp;
    private double elapsed;
    private String message;
    private int code = 0;
    /**
     * Starts true and has no setter in this class.
     */
    private boolean enabled = true;


    public void setStatusCode(int c) {
        statusCode = c;
    }

    public void setTimestamp(long l) {
        timestamp = l;
    }

    public void setElapsed(double e) {
        elapsed = e;
    }

    public void setMessage(String m) {
        message = m;
    }

    public void setLastMessage(String s) {
        lastMessage = s;
    }

    public void setCode(int c) {
        code = c;
    }

    public void setDepth(int d) {
        depth = d;
    }

    public void setHost(String h) {
        host = h;
    }

    public void setLevel(int l) {
        level = l;
    }

    public void setDetail(String d) {
        detail = d;
    }

    public void setIndex2(int i) {
        index2 = i;
    }

    public void setRetries(int r) {
        retries = r;
    }
}
