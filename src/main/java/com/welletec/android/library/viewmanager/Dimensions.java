/*
 * Holds a screen size as its longer side, its shorter side and a rotation flag, and compares two
 * sizes side by side by ratio.
 */
package com.welletec.android.library.viewmanager;

@SuppressWarnings("WeakerAccess")
public class Dimensions {
    int major;
    int minor;
    int rotationFromPortrait;

    Dimensions() {
        major = 960;
        minor = 640;
        rotationFromPortrait = 0;
    }

    Dimensions(int width, int height) {
        // Only a strictly taller size counts as portrait (0); square or wider gets 1, e.g.
        // 1920x1080 gives major 1920, minor 1080, rotation 1.
        if (height > width) {
            major = height;
            minor = width;
            rotationFromPortrait = 0;
        } else {
            major = width;
            minor = height;
            rotationFromPortrait = 1;
        }
    }

    Dimensions(Dimensions other) {
        major = other.major;
        minor = other.minor;
        rotationFromPortrait = other.rotationFromPortrait;
    }

    boolean ExceedsByFactor(float required,Dimensions other) {
        float majorFactor,minorFactor;
        majorFactor = (float)major/(float)other.major;
        minorFactor = (float)minor/(float)other.minor;

        // Both ratios must reach required, e.g. 1920x1080 against the default 960x640 gives 2.0
        // and 1.6875, passing 1.5 but failing 2.
        if (majorFactor >= required && minorFactor >= required) return true;
        return false;
    }
}
