package app.speedtest;

/**
 * One reading of the serving cell's quality (PCI, RSSI, RSRP, RSRQ, SINR) with where and on which
 * network it was taken. Coordinates default to 0.0 and the network to "none" until set; the other
 * fields start at zero.
 */
public class CellQuality {

    private float sinr;
    private float rssi;
    private float rsrq;
    private int pci;
    private float rsrp;
    /**
     * 0.0 is also a valid coordinate, so an unset position cannot be told apart from a real one.
     */
    private double latitude = 0.0;

    private double longitude = 0.0;
    private String network = "none";

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public void setNetwork(String network) {
        this.network = network;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setRsrp(float rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(float rsrq) {
        this.rsrq = rsrq;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    public void setSinr(float sinr) {
        this.sinr = sinr;
    }
}
