/*
 * Builds and manages two arena stages in a dedicated dimension: a solo square centred at x 0 and a
 * duel square centred at x 256, both on z 0 with the floor at y 128. The arena command routes to
 * enter, back and reset. enter and reset call build when a stage is first needed or rebuilt, and a
 * saved per-level record keeps flags so each stage is built once. enter stores each player's prior
 * position inside PlayerPersisted, and back reads and clears it. The server tick sends anyone
 * outside both squares back and keeps the solo stage's tagged dummy present; the drop and XP
 * handlers strip its loot.
 */
package local.tppgears;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class GearArena
{
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("tpp_gears", "arenas"));
    private static final String RETURN = "tpp_arena_return", DUMMY = "tpp_arena_dummy";
    public static final int FLOOR = 128;

    /**
     * The duel stage sits 256 blocks along x so the squares never overlap: solo spans x -24..24
     * and duel spans 224..288.
     */
    public static int center(boolean duel) { return duel ? 256 : 0; }
    public static int radius(boolean duel) { return duel ? 32 : 24; }

    /**
     * Square test on x and z only, with one block of slack past the wall; y is ignored. Example:
     * solo at z 0, x 25.0 gives 25 <= 25 and is inside, while x 25.5 is outside.
     */
    public static boolean inside(boolean duel, double x, double z)
    {
        return Math.abs(x - center(duel)) <= radius(duel) + 1 && Math.abs(z) <= radius(duel) + 1;
    }

    /**
     * A bare arena prints help. solo, duel and reset are gated by the m_6761_(2) check, while
     * return is open to everyone. duel with a friend target brings that player in too.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> commands()
    {
        return Commands.m_82127_("arena")
            .executes(c -> { PrimeGears.tell(c.getSource().m_81375_(), "arena.help"); return 1; })
            .then(Commands.m_82127_("solo").requires(s -> s.m_6761_(2)).executes(c -> enter(c.getSource().m_81375_(), false, null)))
            .then(Commands.m_82127_("duel").requires(s -> s.m_6761_(2))
                .executes(c -> enter(c.getSource().m_81375_(), true, null))
                .then(Commands.m_82129_("friend", EntityArgument.m_91466_()).executes(c -> enter(c.getSource().m_81375_(), true, EntityArgument.m_91474_(c, "friend")))))
            .then(Commands.m_82127_("return").executes(c -> back(c.getSource().m_81375_())))
            .then(Commands.m_82127_("reset").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("solo").executes(c -> reset(c.getSource().m_81375_(), false)))
                .then(Commands.m_82127_("duel").executes(c -> reset(c.getSource().m_81375_(), true))));
    }

    /**
     * Flags recording whether each stage has been built in this level, read by load and written by
     * m_7176_ under the keys solo and duel.
     */
    private static class Data extends SavedData
    {
        boolean solo, duel;
        static Data load(CompoundTag t) { Data data = new Data(); data.solo = t.m_128471_("solo"); data.duel = t.m_128471_("duel"); return data; }
        public CompoundTag m_7176_(CompoundTag t) { t.m_128379_("solo", solo); t.m_128379_("duel", duel); return t; }
    }

    private static Data data(ServerLevel level)
    {
        // Fetches the record stored as tpp_gears_arenas, using Data::load when stored data exists
        // and Data::new otherwise.
        return level.m_8895_().m_164861_(Data::load, Data::new, "tpp_gears_arenas");
    }

    public static int enter(ServerPlayer player, boolean duel, ServerPlayer friend)
    {
        // Naming yourself as the friend is refused before any other check.
        if (friend == player) { PrimeGears.tell(player, "arena.self"); return 0; }
        // Only a duel with a friend needs the server's m_129799_ flag.
        if (friend != null && !player.f_8924_.m_129799_()) { PrimeGears.tell(player, "arena.pvp"); return 0; }
        // Both participants must pass m_6084_ and fail m_20159_ before anything is built or moved.
        if (!player.m_6084_() || player.m_20159_() || (friend != null && (!friend.m_6084_() || friend.m_20159_())))
        {
            PrimeGears.tell(player, "arena.busy");
            return 0;
        }
        ServerLevel level = player.f_8924_.m_129880_(DIMENSION);
        // If the arena dimension is not loaded on the server, nothing changes.
        if (level == null) { PrimeGears.tell(player, "arena.missing"); return 0; }
        Data data = data(level);
        // The first entry to a stage builds it and calls m_77762_ so the flag gets saved; later
        // entries reuse the existing blocks.
        if (duel ? !data.duel : !data.solo)
        {
            build(level, duel);
            if (duel) data.duel = true; else data.solo = true;
            data.m_77762_();
        }
        // The return point must be saved before the move because saveReturn reads the current
        // location. Inside the arena dimension it is skipped, so moving between stages keeps the
        // original point.
        saveReturn(player);
        // The caller starts on the negative-z side with yaw 0: solo at (0.5, 129, -10.5), duel at
        // (256.5, 129, -12.5).
        player.m_8999_(level, center(duel) + 0.5, FLOOR + 1, duel ? -12.5 : -10.5, 0F, 0F);
        player.m_20334_(0, 0, 0); player.f_19789_ = 0;
        if (friend != null)
        {
            saveReturn(friend);
            // The friend is placed opposite at z 12.5 with yaw 180, 25 blocks from the caller
            // across the duel centre line.
            friend.m_8999_(level, center(true) + 0.5, FLOOR + 1, 12.5, 180F, 0F);
            friend.m_20334_(0, 0, 0); friend.f_19789_ = 0;
            PrimeGears.tell(friend, "arena.entered");
        }
        PrimeGears.tell(player, "arena.entered");
        return 1;
    }

    private static void saveReturn(ServerPlayer player)
    {
        // Only positions outside the arena dimension are recorded, so a point inside an arena
        // never becomes a return point.
        if (player.m_9236_().m_46472_().equals(DIMENSION)) return;
        CompoundTag position = new CompoundTag();
        // The dimension id is stored as text, and back parses it with m_135820_.
        position.m_128359_("dimension", player.m_9236_().m_46472_().m_135782_().toString());
        position.m_128347_("x", player.m_20185_()); position.m_128347_("y", player.m_20186_()); position.m_128347_("z", player.m_20189_());
        position.m_128350_("yaw", player.m_146908_()); position.m_128350_("pitch", player.m_146909_());
        // The PlayerPersisted compound is read and written back under the same key, so the return
        // entry sits beside other PlayerPersisted data.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128365_(RETURN, position);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    public static int back(ServerPlayer player)
    {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        // With no saved point, nothing moves and 0 is returned. The tick handler uses that 0 to
        // fall back to the solo start.
        if (!persisted.m_128441_(RETURN)) { PrimeGears.tell(player, "arena.no_return"); return 0; }
        CompoundTag position = persisted.m_128469_(RETURN);
        // Each lookup tolerates null, so an unparsable id or a dimension missing from the server
        // leaves level null.
        ResourceLocation id = ResourceLocation.m_135820_(position.m_128461_("dimension"));
        ResourceKey<Level> key = id == null ? null : ResourceKey.m_135785_(Registries.f_256858_, id);
        ServerLevel level = key == null ? null : player.f_8924_.m_129880_(key);
        double x = position.m_128459_("x"), y = position.m_128459_("y"), z = position.m_128459_("z");
        // Falls back to the m_220360_ position of the m_129783_ level, centred on the block, when
        // the dimension is gone or any coordinate is NaN or infinite. The stored yaw and pitch are
        // still used.
        if (level == null || !Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
        {
            level = player.f_8924_.m_129783_();
            BlockPos spawn = level.m_220360_();
            x = spawn.m_123341_() + 0.5; y = spawn.m_123342_(); z = spawn.m_123343_() + 0.5;
        }
        player.m_8999_(level, x, y, z, position.m_128457_("yaw"), position.m_128457_("pitch"));
        player.m_20334_(0, 0, 0); player.f_19789_ = 0;
        // The entry is removed only after the move, so a second return reports no_return.
        persisted.m_128473_(RETURN);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        PrimeGears.tell(player, "arena.returned");
        return 1;
    }

    private static int reset(ServerPlayer player, boolean duel)
    {
        ServerLevel level = player.f_8924_.m_129880_(DIMENSION);
        if (level == null) { PrimeGears.tell(player, "arena.missing"); return 0; }
        // Refuse destructive rebuilds while anyone is inside the target stage.
        if (level.m_6907_().stream().anyMatch(p -> inside(duel, p.m_20185_(), p.m_20189_())))
        {
            PrimeGears.tell(player, "arena.occupied");
            return 0;
        }
        // Unlike enter, reset always rebuilds and then sets the flag, so a later enter will not
        // rebuild again.
        build(level, duel);
        Data data = data(level);
        if (duel) data.duel = true; else data.solo = true;
        data.m_77762_();
        PrimeGears.tell(player, "arena.reset");
        return 1;
    }

    public static void build(ServerLevel level, boolean duel)
    {
        // Covers x from c-r to c+r and z from -r to r, with a base layer at y 127, the floor at
        // 128 and twenty layers from 129 to 148, all placed with flag 2.
        int x, z, c = center(duel), r = radius(duel);
        // Removes leftover dummies of this arena before rebuilding it.
        level.m_6443_(LivingEntity.class, new AABB(c - r, FLOOR, -r, c + r, FLOOR + 22, r),
                e -> e.m_19880_().contains(DUMMY)).forEach(Entity::m_146870_);
        for (x = c - r; x <= c + r; ++x) for (z = -r; z <= r; ++z)
        {
            level.m_7731_(new BlockPos(x, FLOOR - 1, z), Blocks.f_50752_.m_49966_(), 2);
            // Lane cells form a cross through the centre plus the outer ring of the 49x49 solo or
            // 65x65 duel square, and each stage uses its own lane block.
            boolean lane = x == c || z == 0 || Math.abs(x - c) == r || Math.abs(z) == r;
            level.m_7731_(new BlockPos(x, FLOOR, z), (lane ? (duel ? Blocks.f_50504_ : Blocks.f_50545_) : Blocks.f_50470_).m_49966_(), 2);
            for (int y = FLOOR + 1; y <= FLOOR + 20; ++y)
            {
                // On the outer ring, one block fills y 129-130 and another fills 131-148. Every
                // interior cell above the floor gets f_50016_, overwriting whatever was there.
                boolean border = Math.abs(x - c) == r || Math.abs(z) == r;
                Block block = border ? (y <= FLOOR + 2 ? Blocks.f_50080_ : Blocks.f_50375_) : Blocks.f_50016_;
                level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 2);
            }
        }
        // Only the solo stage gets a dummy.
        if (!duel) dummy(level);
    }

    /**
     * The dummy is tagged so drops, XP and the keeper tick can find it. It is given no AI, is made
     * persistent, has its name shown, and has 1024 max health and full knockback resistance; the
     * keeper tick heals it.
     */
    private static void dummy(ServerLevel level)
    {
        // If m_20615_ returns null, no dummy spawns. The tick check spawns one later while a
        // player is in the solo square.
        Cow dummy = EntityType.f_20557_.m_20615_(level);
        if (dummy == null) return;
        dummy.m_20049_(DUMMY); dummy.m_21557_(true); dummy.m_21530_();
        dummy.m_6593_(PrimeGears.text("arena.dummy")); dummy.m_20340_(true);
        dummy.m_21051_(Attributes.f_22276_).m_22100_(1024); dummy.m_21051_(Attributes.f_22278_).m_22100_(1); dummy.m_21153_(dummy.m_21233_());
        // Placed at (0.5, 129, 8.5), the same spot the tick snaps it back to.
        dummy.m_6034_(0.5, FLOOR + 1, 8.5); level.m_7967_(dummy);
    }

    @SubscribeEvent public void tick(TickEvent.ServerTickEvent event)
    {
        // Runs once per server tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.m_129880_(DIMENSION);
        if (level == null) return;
        // Iterates over a copy because back may move players to another level during the loop.
        for (ServerPlayer player : List.copyOf(level.m_6907_()))
        {
            // A player is evicted below y 120, above y 168, or outside both squares. Example: at
            // (100, 129, 0), |100| > 25 for solo and |100-256| = 156 > 33 for duel, so the player
            // is sent back.
            if (player.m_20186_() < FLOOR - 8 || player.m_20186_() > FLOOR + 40 || (!inside(false, player.m_20185_(), player.m_20189_()) && !inside(true, player.m_20185_(), player.m_20189_())))
            {
                // Without a return point, the player is put at the solo start. That spot is inside
                // the solo square, so later ticks leave them alone.
                if (back(player) == 0)
                {
                    player.m_8999_(level, 0.5, FLOOR + 1, -10.5, 0F, 0F);
                    player.f_19789_ = 0;
                }
            }
        }
        // Every 20 ticks, and only while someone stands in the solo square, a living tagged dummy
        // within the solo bounds is looked for. If none is found a new one spawns; otherwise each
        // is healed to m_21233_ and moved back to its spot.
        if (server.m_129921_() % 20 == 0 && level.m_6907_().stream().anyMatch(p -> inside(false, p.m_20185_(), p.m_20189_())))
        {
            List<Cow> dummies = level.m_6443_(Cow.class, new AABB(-25, FLOOR, -25, 25, FLOOR + 25, 25), e -> e.m_19880_().contains(DUMMY) && e.m_6084_());
            if (dummies.isEmpty()) dummy(level);
            else for (Cow cow : dummies) { cow.m_21153_(cow.m_21233_()); cow.m_6021_(0.5, FLOOR + 1, 8.5); }
        }
    }

    @SubscribeEvent public void drops(LivingDropsEvent event)
    {
        // Cancelling the event removes all item drops from tagged dummies.
        if (event.getEntity().m_19880_().contains(DUMMY)) event.setCanceled(true);
    }

    @SubscribeEvent public void xp(LivingExperienceDropEvent event)
    {
        // The XP is zeroed rather than the event cancelled.
        if (event.getEntity().m_19880_().contains(DUMMY)) event.setDroppedExperience(0);
    }
}
