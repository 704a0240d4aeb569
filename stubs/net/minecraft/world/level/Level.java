// Stand-in for Minecraft's Level: game time, blocks (air unless set) and entities, no lighting or generation (Minecraft is not served by any registry here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps blocks in a map where any unset position is air, and answers ground height and ray clips
 * by reading that map. Sounds, explosions, damage and deaths only go to event, which does nothing
 * here, so an explosion breaks no block and hurts no entity, unlike Minecraft.
 */
public abstract class Level implements LevelAccessor {
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
        new net.minecraft.resources.ResourceLocation("overworld"));
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** Height of the implicit ground where no block is set below an entity, or NaN for a void world. */
    private final double ground;
    public long time;

    protected Level(ResourceKey<Level> dimension, double ground) { this.dimension = dimension; this.ground = ground; }

    public long m_46467_() { return time; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public int m_151558_() { return 320; }
    public BlockPos m_220360_() { return new BlockPos(0, 64, 0); }
    public abstract List<? extends Player> m_6907_();

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        return true;
    }

    /** Top of the highest block at or below the entity, else the implicit ground. */
    public double ground(Entity entity) {
        BlockPos at = entity.m_20183_();
        for (int y = at.m_123342_(); y >= at.m_123342_() - 64; y--)
            if (!getBlockState(new BlockPos(at.m_123341_(), y, at.m_123343_())).isAir()) return y + 1;
        return Double.isNaN(ground) ? Double.NEGATIVE_INFINITY : ground;
    }

    /** Steps along the segment through the block grid: the first non-air block hit, or a miss at the end point. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from(), delta = context.to().m_82546_(from);
        // Sampling every 0.05 blocks can step past a block corner thinner than that, unlike
        // Minecraft's exact block-by-block traversal.
        int steps = (int) Math.ceil(delta.m_82553_() / 0.05);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = BlockPos.m_274446_(from.m_82549_(delta.m_82490_(steps == 0 ? 0 : (double) i / steps)));
            if (getBlockState(pos).isAir()) continue;
            AABB box = new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
            return new BlockHitResult(box.m_82371_(from, context.to()).orElse(from), false);
        }
        return new BlockHitResult(context.to(), true);
    }

    public boolean m_7967_(Entity entity) { entity.setLevel(this); entities.add(entity); return true; }
    public void remove(Entity entity) { entities.remove(entity); }
    public List<Entity> entities() { return entities; }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : List.copyOf(entities))
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        event("sound %s at %s volume %.1f pitch %.2f", sound.name(), pos, volume, pitch);
    }

    public void m_255391_(Entity source, double x, double y, double z, float power, boolean fire, ExplosionInteraction interaction) {
        event("explosion at %.1f %.1f %.1f power %.2f, blocks may break: %s", x, y, z, power, interaction != ExplosionInteraction.NONE);
    }

    public void hurt(Entity entity, DamageSource source, float amount) { event("%s hurt by %s for %.1f", entity.name(), source.m_7639_() != null ? source.m_7639_().name() : source.type(), amount); }
    public void died(Entity entity) { event("%s died", entity.name()); }
    public void dropped(Entity entity, String what) { event("%s dropped %s", entity.name(), what); }

    /** What a player sees happen in this level: the server prints it once. */
    protected void event(String format, Object... args) { }
}
