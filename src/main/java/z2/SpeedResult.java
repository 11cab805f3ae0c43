package z2;

/**
 * One NiaSpeed row, each column as it is stored (text), with its id.
 */
public class SpeedResult {
    public int id;
    public String network;
    public String dlConnect;
    public String dlComplete;
    public String dlValidate;
    public String dlByte;
    public String dlElapse;
    public String dlMbps;
    public String ulConnect;
    public String ulComplete;
    public String ulValidate;
    public String ulByte;
    public String ulElapse;
    public String ulMbps;
    public String pingElapse;
    public String pingLossPer;
    public String pingReceived;
    public String pingRttMin;
    public String pingRttAvg;
    public String pingRttMax;
    public String date;
}
