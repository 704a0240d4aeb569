// Stand-in for Forge's PacketDistributor: whether a packet reaches the one local client (Forge is not served by any registry here).
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((player, local) -> player == local);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
        new PacketDistributor<>((entity, local) -> entity == local || entity.m_9236_() == local.m_9236_());
    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }

    /**
     * Only the single local player is tested, while Forge sends to every matching connection.
     */
    public PacketTarget with(Supplier<T> target) { return new PacketTarget(local -> local != null && reaches.test(target.get(), local)); }

    public record PacketTarget(java.util.function.Predicate<ServerPlayer> reachesLocal) {
    }
}
