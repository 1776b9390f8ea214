// Stand-in for Minecraft's Options: the F5 key binding and the camera type, kept in memory.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92103_ = new KeyMapping(294); // keyTogglePerspective (F5)
    private CameraType cameraType = CameraType.FIRST_PERSON;

    // getCameraType
    public CameraType m_92176_() {
        return cameraType;
    }

    // setCameraType
    public void m_92157_(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    // save: the options live in memory here, so there is nothing to write
    public void m_92172_() {
    }
}
