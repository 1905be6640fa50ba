// Stand-in for the hidden-camera distance library's CameraConfig (com.garvibex): holds the
// camera settings the service is started with; no camera is opened here.
package com.garvibex;

import android.content.Context;

public class CameraConfig {
    int facing, resolution, imageFormat;

    public Builder getBuilder(Context context) {
        return new Builder();
    }

    public class Builder {
        public Builder setCameraFacing(int facing) {
            CameraConfig.this.facing = facing;
            return this;
        }

        public Builder setCameraResolution(int resolution) {
            CameraConfig.this.resolution = resolution;
            return this;
        }

        public Builder setImageFormat(int imageFormat) {
            CameraConfig.this.imageFormat = imageFormat;
            return this;
        }

        public CameraConfig build() {
            return CameraConfig.this;
        }
    }
}
