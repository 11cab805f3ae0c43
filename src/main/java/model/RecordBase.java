/*
 * Abstract BaseModel subtype holding the fields shared by the report, session and timing records;
 * each setter stores its argument unchanged, and name has no setter in this class.
 */
package model;

import device.DeviceInfo;

public abstract class RecordBase extends BaseModel {

    private String url;
    private String title;
    private DeviceInfo response = null;
    private String tag;
    private int index = 0;
    private String referrer;
    private String name = "";
    private String errorMessage;

    public void setReferrer(String s) {
        referrer = s;
    }

    public void setIndex(int i) {
        index = i;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setResponse(DeviceInfo info) {
        response = info;
    }

    public void setTag(String s) {
        tag = s;
    }

    public void setUrl(String u) {
        url = u;
    }

    public void setErrorMessage(String e) {
        errorMessage = e;
    }

    /**
     * Appends ObjectStringifier's text for this object to BaseModel's own string.
     */
    @Override
    public String toString() {
        return super.toString() + ObjectStringifier.stringify(this);
    }
}
