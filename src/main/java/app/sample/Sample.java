/*
 * A plain data holder for three double and three float fields. The fields can only be set through
 * setters and there are no getters, so toString, which hands the whole object to
 * ObjectStringifier.stringify, is how these values are exposed. Any field that is never set stays
 * 0.
 */
package app.sample;

import model.BaseModel;
import model.ObjectStringifier;

public class Sample extends BaseModel {

    private double minValue;
    private double maxValue;
    private double meanValue;
    private float scale;
    private float offset;
    private float weight;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMeanValue(double meanValue) {
        this.meanValue = meanValue;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return ObjectStringifier.stringify(this);
    }
}
