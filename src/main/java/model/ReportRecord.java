/*
 * RecordBase subtype for a report entry with size, endpoints, counts and scoring values. Every
 * setter stores its argument as given, with no range checks, so a negative count or ratio is kept;
 * numeric fields start at 0 and the two strings at null.
 */
package model;

public class ReportRecord extends RecordBase {

    private long sizeBytes = 0;
    private String sourceName;
    private String destination;
    private int attempts = 0;
    private double weight = 0;
    private int retryCount = 0;
    private int priority = 0;
    private double score = 0;
    private double ratio = 0;

    public void setSourceName(String n) {
        sourceName = n;
    }

    public void setDestination(String d) {
        destination = d;
    }

    public void setAttempts(int a) {
        attempts = a;
    }

    public void setWeight(double w) {
        weight = w;
    }

    public void setRetryCount(int c) {
        retryCount = c;
    }

    public void setScore(double s) {
        score = s;
    }

    public void setPriority(int p) {
        priority = p;
    }

    public void setSizeBytes(long l) {
        sizeBytes = l;
    }

    public void setRatio(double r) {
        ratio = r;
    }
}
