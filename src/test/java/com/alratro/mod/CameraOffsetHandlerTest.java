/*
 * Checks CameraOffsetHandler.parseParameters: five numbers split by commas, spaces or both give
 * offset x, y, z, yaw and pitch, a sixth is ignored, and four numbers, a non-number or null give
 * all zeros.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CameraOffsetHandlerTest {
    static float[] parsed(String parameters) {
        CameraOffsetHandler.CameraOffsetData data = CameraOffsetHandler.parseParameters(parameters);
        // Flattened in that order so whole results compare as strings.
        return new float[] { data.offset.x, data.offset.y, data.offset.z, data.yaw, data.pitch };
    }

    @Test
    void parsesCommasOrSpacesAndFallsBackToZero() {
        float[] expected = { 1, -2, 3.5f, 4, 5 };
        assertEquals(Arrays.toString(expected), Arrays.toString(parsed("1,-2,3.5,4,5")));
        assertEquals(Arrays.toString(expected), Arrays.toString(parsed(" 1  -2, 3.5 4 5 6")));

        float[] zero = new float[5];
        for (String bad : new String[] { "1 2 3 4", "1 2 x 4 5", null }) {
            assertEquals(Arrays.toString(zero), Arrays.toString(parsed(bad)), "parameters: " + bad);
        }
    }
}
