// Stand-in for Minecraft's Options (Minecraft is not served by any registry here).
package net.minecraft.client;

/**
 * Nothing here is loaded from options.txt, unlike Minecraft's Options, which loads that file when
 * built.
 */
public class Options {
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "movement"), f_92086_ = new KeyMapping("key.left", 65, "movement"),
        f_92087_ = new KeyMapping("key.back", 83, "movement"), f_92088_ = new KeyMapping("key.right", 68, "movement"),
        f_92089_ = new KeyMapping("key.jump", 32, "movement"), f_92090_ = new KeyMapping("key.sneak", 340, "movement"),
        f_92091_ = new KeyMapping("key.sprint", 341, "movement");
    public boolean f_92062_;
    private CameraType camera = CameraType.FIRST_PERSON;

    public CameraType m_92176_() { return camera; }
    public void m_92157_(CameraType camera) { this.camera = camera; }
}
