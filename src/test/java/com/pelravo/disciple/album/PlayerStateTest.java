/*
 * Checks that every PlayerState survives getNumber then fromNumber, and that the numbers -1 and 3
 * fall back to STOPPED.
 */
package com.pelravo.disciple.album;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerStateTest {

    @Test
    public void savedNumbersReadBackAndUnknownOnesStop() {
        for (PlayerState state : PlayerState.values()) {
            assertEquals(state, PlayerState.fromNumber(state.getNumber()));
        }
        assertEquals(PlayerState.STOPPED, PlayerState.fromNumber(-1));
        assertEquals(PlayerState.STOPPED, PlayerState.fromNumber(3));
    }
}
