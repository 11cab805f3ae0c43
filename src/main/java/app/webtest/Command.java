/*
 * Worker command: type 4 loads url at index, 7 stops.
 */
package app.webtest;

public class Command {

    public int type = 0;
    public int index = -1;
    public String url = "";
    public boolean mobileMode = true;
}
