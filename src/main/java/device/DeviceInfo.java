package device;

import model.BaseModel;
import model.ObjectStringifier;

/**
 * A device-info message: the device's model, OS, operator and network as last read.
 */
public class DeviceInfo extends BaseModel {
    public String model;
    public String osVersion;
    public String networkType;

    @Override
    public String toString() {
        return super.toString() + ObjectStringifier.stringify(this);
    }
}
