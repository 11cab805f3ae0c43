package app.speedtest;

/**
 * Coordinates default to 0.0 and the label to "none" until set; the other fields start at zero.
 */
public class Location2 {

    private float delay;
    private float limit;
    private float ratio;
    private int count;
    private float threshold;
    /**
     * 0.0 is also a valid coordinate, so an unset position cannot be told apart from a real one.
     */
    private double latitude = 0.0;

    private double longitude = 0.0;
    private String label = "none";

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }
}
