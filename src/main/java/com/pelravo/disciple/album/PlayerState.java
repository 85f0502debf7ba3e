/*
 * Names three playback states, each paired with an int code that getNumber and fromNumber convert
 * between.
 */
package com.pelravo.disciple.album;

public enum PlayerState {
    STOPPED (0),
    WAITING (1),
    PLAYING (2);

    private int mNumber;

    PlayerState(int number) {
        mNumber = number;
    }

    public static PlayerState fromNumber(int i) {
        switch (i) {
            case 1:
                return WAITING;

            case 2:
                return PLAYING;

            // Any code other than 1 or 2, including 0, maps to STOPPED.
            default:
                return STOPPED;
        }
    }

    public int getNumber() {
        return mNumber;
    }
}
