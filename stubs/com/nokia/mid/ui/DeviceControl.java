package com.nokia.mid.ui;

/**
 * Stand-in for the phone's backlight control, which no registry serves: the emulator has no
 * backlight, so setting the lights does nothing.
 */
public class DeviceControl {
    public static void setLights(int num, int level) {
    }
}
