// Stand-in for Minecraft's ServerLevel (Minecraft is not served by any registry here).
package net.minecraft.server.level;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Particles are only tallied by type and their count returned; the game sends them to nearby
 * players and returns how many it reached. Added non-player entities are printed.
 */
public class ServerLevel extends Level {
    public final MinecraftServer server;
    private final DimensionDataStorage storage = new DimensionDataStorage();
    /** Particles sent, by type: counted, not printed one by one. */
    public final Map<String, Integer> particles = new TreeMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, double ground) { super(dimension, ground); this.server = server; }

    @Override public List<ServerPlayer> m_6907_() {
        return entities.stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.merge(type.toString(), count, Integer::sum);
        return count;
    }

    public Entity m_8791_(UUID id) { return entities.stream().filter(e -> e.m_20148_().equals(id)).findFirst().orElse(null); }
    public DimensionDataStorage m_8895_() { return storage; }

    @Override public boolean m_7967_(Entity entity) {
        if (!(entity instanceof ServerPlayer)) event("%s %d added at %s", entity.name(), entity.m_19879_(), entity.m_20182_());
        return super.m_7967_(entity);
    }

    @Override protected void event(String format, Object... args) { System.out.println(String.format(format, args)); }
}
