/*
 * RecordBase subtype carrying timing statistics for a named page in a group. Each value is stored
 * as given: nothing here computes average or deviation from the samples or checks that minimum
 * stays at or below maximum.
 */
package model;

public class TimingRecord extends RecordBase {
    private String pageName;
    private String groupName;
    private long durationMs = 0;
    private double minimum = 0;
    private double maximum = 0;
    private double average = 0;
    private double deviation = 0;
    private int sampleCount = 0;
    private int errorCount = 0;

    public void setPageName(String n) {
        pageName = n;
    }

    public void setGroupName(String n) {
        groupName = n;
    }

    public void setErrorCount(int e) {
        errorCount = e;
    }

    public void setSampleCount(int s) {
        sampleCount = s;
    }

    public void setDurationMs(long i) {
        durationMs = i;
    }

    public void setMinimum(double d) {
        minimum = d;
    }

    public void setMaximum(double d) {
        maximum = d;
    }

    public void setAverage(double d) {
        average = d;
    }

    public void setDeviation(double d) {
        deviation = d;
    }
}
