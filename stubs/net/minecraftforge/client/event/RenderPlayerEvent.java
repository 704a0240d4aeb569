// Stand-in for Forge's RenderPlayerEvent (Forge is not served by any registry here).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Extends Event directly and has no renderer getter, while Forge's extends PlayerEvent and gives
 * the PlayerRenderer.
 */
public class RenderPlayerEvent extends Event {
    private final Player player;
    private final PoseStack pose;
    private final MultiBufferSource buffers;
    private final int light;
    private final float partialTick;

    public RenderPlayerEvent(Player player, PoseStack pose, MultiBufferSource buffers, int light, float partialTick) {
        this.player = player; this.pose = pose; this.buffers = buffers; this.light = light; this.partialTick = partialTick;
    }

    public Player getEntity() { return player; }
    public PoseStack getPoseStack() { return pose; }
    public MultiBufferSource getMultiBufferSource() { return buffers; }
    public int getPackedLight() { return light; }
    public float getPartialTick() { return partialTick; }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, PoseStack pose, MultiBufferSource buffers, int light, float partialTick) { super(player, pose, buffers, light, partialTick); }
    }
}
