package z2;

/**
 * One NiaWeb row, each column as it is stored (text), with its id.
 */
public class WebRecord {
    public int id;
    public String network;
    public String url1Byte;
    public String url2Byte;
    public String url3Byte;
    public String url1Elapse;
    public String url2Elapse;
    public String url3Elapse;
    public String url3;
    public String date;
}
