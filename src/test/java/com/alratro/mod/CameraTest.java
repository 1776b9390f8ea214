/*
 * Boots with T2 given its own offset in the config file, then presses F5 three times and checks
 * the camera after each press: back, front, first person.
 */
package com.alratro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CameraTest {
    @Test
    void f5CyclesWithEachPerspectivesOffset(@TempDir Path dir) throws Exception {
        Game game = new Game(dir).file(Game.CONFIG, "[general]\nperspective_parameters_T2 = \"1 0 0 0 0\"\n");
        game.boot();

        // T is the default -1.5,-0.3,1.0,-10.0,0.0; T2 moves 1 to the right of the camera, which faces north: east.
        assertEquals("camera THIRD_PERSON_BACK 1.65 65.32 -3.28 yaw -10.00 pitch 0.00", Game.camera(game.play("F5")));
        // T2's x of 1 shows as 1.00; the front view sits at z 4 turned to yaw 180.
        assertEquals("camera THIRD_PERSON_FRONT 1.00 65.62 4.00 yaw 180.00 pitch 0.00", Game.camera(game.play("F5")));
        assertEquals("camera FIRST_PERSON 0.00 65.62 0.00 yaw 0.00 pitch 0.00", Game.camera(game.play("F5")));
    }
}
