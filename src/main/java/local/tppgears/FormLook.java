/*
 * Blends old and new look angles by partial tick: yaw is head minus body, wrapped with m_14177_
 * and clamped to ±85 degrees, and pitch is clamped to ±90 degrees.
 */
package local.tppgears;

import net.minecraft.util.Mth;

public final class FormLook {
    private FormLook() {
    }

    public static float yaw(float partial, float oldHead, float head, float oldBody, float body) {
        float headYaw = Mth.m_14189_(partial, oldHead, head);
        float bodyYaw = Mth.m_14189_(partial, oldBody, body);
        return Mth.m_14036_(Mth.m_14177_(headYaw - bodyYaw), -85.0F, 85.0F);
    }

    public static float pitch(float partial, float oldPitch, float pitch) {
        return Mth.m_14036_(Mth.m_14179_(partial, oldPitch, pitch), -90.0F, 90.0F);
    }
}
