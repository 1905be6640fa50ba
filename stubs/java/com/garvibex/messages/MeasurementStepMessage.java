// Stand-in for the hidden-camera distance library's measurement message (com.garvibex): carries
// the average device-to-face distance in cm.
package com.garvibex.messages;

public class MeasurementStepMessage {
    private final float currentAvgDeviceDistance;

    public MeasurementStepMessage(float currentAvgDeviceDistance) {
        this.currentAvgDeviceDistance = currentAvgDeviceDistance;
    }

    public float getCurrentAvgDeviceDistance() {
        return currentAvgDeviceDistance;
    }
}
