/*
 * Lets players whose "devilfruit" variable is "Gomu" enter extra Gear forms numbered 4, 5 and 6,
 * reading and writing another mod's player variables through the reflective Bridge. Chat commands,
 * Action packets and the native key hooks all lead into act, which checks the requirements, spends
 * stamina, applies five attribute modifiers and stores a per-player State in STATES. update
 * advances each State on every player tick, draining stamina until end reverts the form and starts
 * a recovery countdown. Visual packets tell tracking clients which gear a player shows. Death,
 * logout, clone, login, dimension and server-stop events end or reset the form so modifiers and
 * the native "gear" variable are put back.
 */
package local.tppgears;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.commands.Commands;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod("tpp_gears")
public class PrimeGears {
  public static final String ID = "tpp_gears";
  private static final Logger LOG = LogUtils.getLogger();
  /**
   * Client and server must both report protocol "7"; peers whose version differs are rejected by
   * the equality checks.
   */
  public static final SimpleChannel NET = NetworkRegistry.newSimpleChannel(new ResourceLocation(ID, "main"),
    () -> "7", "7"::equals, "7"::equals);

  /**
   * Holds one State per player, keyed by UUID; entries are created on the first act or status call
   * and stay after a form ends, until the server stops.
   */
  private static final Map<UUID, State> STATES = new HashMap<>();
  /**
   * Fixed ids let modifier replace and cleanup remove exactly this mod's modifiers; each id is
   * paired with one attribute in cleanup.
   */
  private static final UUID DAMAGE = UUID.fromString("86209757-4ac8-40dd-af69-e370ca938201");
  private static final UUID SPEED = UUID.fromString("86209757-4ac8-40dd-af69-e370ca938202");
  private static final UUID ARMOR = UUID.fromString("86209757-4ac8-40dd-af69-e370ca938203");
  private static final UUID TOUGH = UUID.fromString("86209757-4ac8-40dd-af69-e370ca938204");
  private static final UUID KNOCKBACK = UUID.fromString("86209757-4ac8-40dd-af69-e370ca938205");

  /**
   * Mutable per-player form data: gear is 0 when inactive, otherwise the action number (4, 5 or
   * 6), and ticks, recovery and the cooldowns are counted down by update.
   */
  static class State {
    int gear, ticks, recovery, attackLock, comboStep, comboWindow;
    boolean flying, flightBoost;
    boolean flightOldGravity, flightOldFlying;
    float flightForward, flightStrafe, flightVertical;
    float animReach = 1f;
    int animCode = 20, animDuration;
    long animStart, lastFlightInput;
    long lastFlightToggle = -100L;
    final int[] cooldowns = new int[6];
    final List<CombatMoves.Pending> pending = new ArrayList<>();
    final List<SnakeMoves.Fist> fists = new ArrayList<>();
    /**
     * Long.MIN_VALUE marks "no action yet", so the first act call is never debounced.
     */
    long lastAction = Long.MIN_VALUE;
  }
  static State state(ServerPlayer player) { return STATES.get(player.m_20148_()); }

  public record Action(int value) {
    static void encode(Action msg, FriendlyByteBuf buf) { buf.m_130130_(msg.value); }
    static Action decode(FriendlyByteBuf buf) { return new Action(buf.m_130242_()); }
    static void handle(Action msg, Supplier<NetworkEvent.Context> ctx) {
      // Work is enqueued so act runs on the server thread instead of the network thread; packets
      // without a sender are ignored.
      ctx.get().enqueueWork(() -> { if (ctx.get().getSender() != null) act(ctx.get().getSender(), msg.value); });
      ctx.get().setPacketHandled(true);
    }
  }

  public record Visual(int entity, int gear) {
    static void encode(Visual msg, FriendlyByteBuf buf) { buf.m_130130_(msg.entity); buf.m_130130_(msg.gear); }
    static Visual decode(FriendlyByteBuf buf) { return new Visual(buf.m_130242_(), buf.m_130242_()); }
    static void handle(Visual msg, Supplier<NetworkEvent.Context> ctx) {
      // Runs client-side only, after the packet arrives from the server.
      ctx.get().enqueueWork(() -> ClientGears.visual(msg.entity, msg.gear));
      ctx.get().setPacketHandled(true);
    }
  }

  public PrimeGears() {
    // Ids 0 and 1 are used here; each message is limited to one direction.
    NET.registerMessage(0, Action.class, Action::encode, Action::decode, Action::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    NET.registerMessage(1, Visual.class, Visual::encode, Visual::decode, Visual::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    GearPackets.register();
    ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, GearConfig.SPEC);
    MinecraftForge.EVENT_BUS.register(this);
    MinecraftForge.EVENT_BUS.register(new StaminaTraining());
    MinecraftForge.EVENT_BUS.register(new GearArena());
  }

  @SubscribeEvent public void commands(RegisterCommandsEvent e) {
    // Every subcommand maps to an action number for act: off 0, skill 1, ultimate 2, combo 3, form
    // 4 to 6, and snakeman 6 directly.
    e.getDispatcher().register(Commands.m_82127_("gear")
      .executes(ctx -> { help(ctx.getSource().m_81375_()); return 1; })
      .then(Commands.m_82129_("form", IntegerArgumentType.integer(4, 6)).executes(ctx -> {
        act(ctx.getSource().m_81375_(), IntegerArgumentType.getInteger(ctx, "form")); return 1; }))
      .then(Commands.m_82127_("snakeman").executes(ctx -> {
        act(ctx.getSource().m_81375_(), 6); return 1; }))
      .then(Commands.m_82127_("off").executes(ctx -> {
        act(ctx.getSource().m_81375_(), 0); return 1; }))
      .then(Commands.m_82127_("skill").executes(ctx -> {
        act(ctx.getSource().m_81375_(), 1); return 1; }))
      .then(Commands.m_82127_("ultimate").executes(ctx -> {
        act(ctx.getSource().m_81375_(), 2); return 1; }))
      .then(Commands.m_82127_("status").executes(ctx -> {
        status(ctx.getSource().m_81375_()); return 1; }))
      .then(Commands.m_82127_("combo").executes(ctx -> {
        act(ctx.getSource().m_81375_(), 3); return 1; }))
      .then(StaminaTraining.commands())
      .then(GearArena.commands())
      .then(GearView.commands()));
  }

  private static void help(ServerPlayer player) { tell(player, "help"); }
  /**
   * Every message key is prefixed with "tpp_gears.", so "help" becomes "tpp_gears.help".
   */
  public static MutableComponent text(String key, Object... args) { return Component.m_237110_("tpp_gears." + key, args); }
  static void tell(ServerPlayer player, String key, Object... args) { player.m_213846_(text(key, args)); }
  /**
   * Same as tell, but passes true so the text goes to the action-bar overlay rather than chat.
   */
  static void bar(ServerPlayer player, String key, Object... args) { player.m_5661_(text(key, args), true); }

  /** 将客户端飞行输入交给玩家当前的形态状态处理。 */
  public static void flightInput(ServerPlayer player, GearPackets.FlightInput input) {
    State s = STATES.get(player.m_20148_());
    if (s != null) GearFlight.control(player, s, input.toggle(), input.forward(), input.strafe(), input.vertical(), input.boost());
  }

  /** 处理原模组恶魔果实特殊键：潜行时切换所选形态，否则开启或关闭 Gear 形态。 */
  public static boolean nativeSpecial(Entity entity) {
    // The return value reports whether the key press was handled here; false leaves it to the
    // other mod.
    if (entity == null) return false;
    try {
      Object vars = Bridge.vars(entity);
      if (!"Gomu".equals(Bridge.string(vars, "devilfruit"))) return false;
      int selected = (int) Bridge.number(vars, "gears");
      // Pressing the key while entity.m_6144_() is true cycles the stored selection through
      // Forms.next and syncs it, without starting a form.
      if (entity.m_6144_()) {
        if (entity instanceof ServerPlayer player) {
          selected = Forms.next(selected);
          Bridge.set(vars, "gears", selected);
          Bridge.sync(vars, player);
          bar(player, "selected", Forms.name(selected));
        }
        return true;
      }
      // Non-player entities already in native gear 4 or above are handled without any action,
      // since only ServerPlayer has a State.
      if (!(entity instanceof ServerPlayer) && Bridge.number(vars, "gear") >= 4) return true;
      State s = entity instanceof ServerPlayer ? STATES.get(entity.m_20148_()) : null;
      // A second press while a form is active turns it off, regardless of which form is selected.
      if (entity instanceof ServerPlayer player && s != null && s.gear != 0) { act(player, 0); return true; }
      if (!Forms.custom(selected)) return false;
      if (entity instanceof ServerPlayer player) act(player, selected);
      return true;
    } catch (ReflectiveOperationException ex) {
      LOG.error("Native gear selection failed", ex);
      // A reflection failure still reports the press as handled, so the other mod does not also
      // act on it.
      return true;
    }
  }

  /** 原模组主动技能：Gear 形态下按所选招式分派并吞掉原技能，否则交回原模组处理。 */
  public static boolean nativeUse(Entity entity) {
    if (entity == null) return false;
    try {
      Object vars = Bridge.vars(entity);
      // Below native gear 4 none of this mod's forms are active, so the ability is handed back.
      if (Bridge.number(vars, "gear") < 4) return false;
      if (!(entity instanceof ServerPlayer player)) return true;
      State s = STATES.get(player.m_20148_());
      // Native gear shows 4 or more but no State is active, as after a restart; the native value
      // is reset to 1 and the use is swallowed.
      if (s == null || s.gear == 0) { Bridge.set(vars, "gear", 1); Bridge.sync(vars, player); return true; }
      if (Bridge.bool(vars, "combatmode")) {
        // Converts the 1-based moveselect into a slot clamped to 0..6, for example 0 gives slot 0
        // and 9 gives slot 6; slot 6 ends the form instead of using a move.
        int slot = Math.max(0, Math.min(6, (int) Bridge.number(vars, "moveselect") - 1));
        if (slot == 6) end(player, s, "ended.off");
        else CombatMoves.use(player, s, slot);
      }
      return true;
    } catch (ReflectiveOperationException ex) { LOG.error("Native ability failed", ex); return true; }
  }

  /** 读取原模组的玩家变量，读取失败时返回 0。 */
  public static double parameter(Entity entity, String name) {
    try { return Bridge.number(Bridge.vars(entity), name); } catch (ReflectiveOperationException ex) { return 0; }
  }

  public static boolean combat(Entity entity) {
    try { return Bridge.bool(Bridge.vars(entity), "combatmode"); } catch (ReflectiveOperationException ex) { return false; }
  }

  /**
   * Central dispatcher for commands, Action packets and native hooks, with actions 0 to 6 as
   * listed on the command tree.
   */
  private static void act(ServerPlayer player, int action) {
    if (action != 0 && action != 1 && action != 2 && action != 3 && action != 4 && action != 5 && action != 6) return;
    if (!player.m_6084_() || player.m_5833_()) return;
    State s = STATES.computeIfAbsent(player.m_20148_(), k -> new State());
    long now = player.m_284548_().m_46467_();
    // Actions that come fewer than 4 units of `now` after the last accepted one are dropped;
    // lastAction is updated before any check, so refused attempts also restart the window.
    if (s.lastAction != Long.MIN_VALUE && now - s.lastAction < 4) return;
    s.lastAction = now;
    try {
      if (action == 3) { GearCombos.use(player); return; }
      // Repeating the active form's own number works as a toggle, just like action 0.
      if (action == 0 || (s.gear != 0 && action == s.gear)) { end(player, s, "ended.off"); return; }
      if (action == 1 || action == 2) { CombatMoves.use(player, s, action == 1 ? 0 : 5); return; }
      if (s.gear != 0) { tell(player, "leave_first"); return; }
      // Converts remaining ticks to whole seconds rounded up: 21 ticks gives 2.
      if (s.recovery > 0) { tell(player, "recovery", (s.recovery + 19) / 20); return; }
      Object vars = Bridge.vars(player);
      if (!"Gomu".equals(Bridge.string(vars, "devilfruit"))) { tell(player, "need_fruit"); return; }
      // Mastery thresholds per form: 4 needs 150, 6 needs 225, 5 needs 300; the check is skipped
      // when player.m_7500_() is true.
      int required = action == 4 ? 150 : action == 6 ? 225 : 300;
      if (!player.m_7500_() && Bridge.number(vars, "gomumastery") < required) {
        tell(player, "need_mastery", required, (int) Bridge.number(vars, "gomumastery")); return; }
      // Refuses when another form is already running: native gear above 1, the transform flag, or
      // an active gear_2 or gear_3 effect from the other mod's namespace.
      if (Bridge.number(vars, "gear") > 1 || Bridge.bool(vars, "transform") ||
          player.m_21220_().stream().anyMatch(i -> {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(i.m_19544_());
            return id != null && id.m_135827_().equals("trueprimepiecetwo") &&
              (id.m_135815_().equals("gear_2") || id.m_135815_().equals("gear_3"));
          })) { tell(player, "other_form"); return; }
      // The stamina maximum is floored at 100, so with a Staminamax of 80, form 5 costs 100 × 0.20
      // = 20.
      double max = Math.max(100.0, Bridge.number(vars, "Staminamax"));
      if (!spend(player, vars, max * (action == 4 ? 0.10 : action == 6 ? 0.15 : 0.20))) return;
      s.gear = action;
      // Form 5 lasts 1200 ticks and the others 1800, counted down in update.
      s.ticks = action == 5 ? 20 * 60 : 20 * 90;
      // Form 6 is written to the native variable as 4, so the other mod sees forms 4 and 6 as the
      // same gear.
      Bridge.set(vars, "gear", action == 6 ? 4 : action);
      Bridge.set(vars, "moveselect", 1);
      Bridge.sync(vars, player);
      // Bonuses by form (4 / 5 / 6): DAMAGE adds 10 / 16 / 8, SPEED multiplies the total by 0.30 /
      // 0.45 / 0.55, ARMOR adds 10 / 14 / 0; TOUGH and KNOCKBACK are 0 only for form 6.
      modifier(player, Attributes.f_22281_, DAMAGE, action == 4 ? 10 : action == 6 ? 8 : 16, AttributeModifier.Operation.ADDITION);
      modifier(player, Attributes.f_22279_, SPEED, action == 4 ? 0.30 : action == 6 ? 0.55 : 0.45, AttributeModifier.Operation.MULTIPLY_TOTAL);
      modifier(player, Attributes.f_22284_, ARMOR, action == 4 ? 10 : action == 6 ? 0 : 14, AttributeModifier.Operation.ADDITION);
      modifier(player, Attributes.f_22285_, TOUGH, action == 6 ? 0 : 4, AttributeModifier.Operation.ADDITION);
      modifier(player, Attributes.f_22278_, KNOCKBACK, action == 6 ? 0 : 0.6, AttributeModifier.Operation.ADDITION);
      sync(player, s.gear);
      GearPackets.motion(player, s, 0, action == 4 ? 44 : 48, 1f);
      player.m_284548_().m_8767_(ParticleTypes.f_123812_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 1, 0, 0, 0, 0);
      player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.8f, action == 4 ? 1.3f : 1.8f);
      tell(player, "activated", action == 6 ? 4 : action, text(action == 4 ? "form.boundman" : action == 6 ? "form.snakeman" : "form.nika"));
    } catch (ReflectiveOperationException ex) { failure(player, s, ex); }
  }

  /**
   * Any reflection failure propagates to the caller, which then ends the form through failure.
   */
  static boolean spend(ServerPlayer player, Object vars, double amount) throws ReflectiveOperationException {
    if (player.m_7500_()) return true;
    double current = Bridge.number(vars, "Stamina");
    // On shortfall nothing is deducted and the cost is shown rounded up, so 14.2 shows as 15.
    if (current < amount) { bar(player, "need_stamina", (int) Math.ceil(amount)); return false; }
    Bridge.set(vars, "Stamina", Math.max(0, current - amount));
    Bridge.sync(vars, player);
    return true;
  }

  /**
   * The id is cleared before a new modifier is added with it, so re-applying replaces the old
   * value instead of stacking.
   */
  private static void modifier(ServerPlayer player, Attribute type, UUID id, double value, AttributeModifier.Operation op) {
    AttributeInstance instance = player.m_21051_(type);
    if (instance != null) {
      instance.m_22120_(id);
      instance.m_22118_(new AttributeModifier(id, "tpp_gears", value, op));
    }
  }

  private static void cleanup(ServerPlayer player) {
    Attribute[] attrs = {Attributes.f_22281_, Attributes.f_22279_, Attributes.f_22284_, Attributes.f_22285_, Attributes.f_22278_};
    UUID[] ids = {DAMAGE, SPEED, ARMOR, TOUGH, KNOCKBACK};
    for (int i = 0; i < attrs.length; i++) if (player.m_21051_(attrs[i]) != null) player.m_21051_(attrs[i]).m_22120_(ids[i]);
  }

  /**
   * Does nothing when no form is active, which also makes the call from failure harmless if the
   * form has already ended.
   */
  static void end(ServerPlayer player, State s, String reason) {
    if (s.gear == 0) return;
    GearFlight.stop(player, s);
    // Form 5 imposes 1200 ticks of recovery and the others 600; max keeps a longer recovery that
    // is still running.
    s.recovery = Math.max(s.recovery, s.gear == 5 ? 20 * 60 : 20 * 30);
    s.gear = 0; s.ticks = 0; s.attackLock = 0; s.pending.clear(); SnakeMoves.clear(player, s); GearCombos.reset(player, s);
    try {
      Object vars = Bridge.vars(player);
      Bridge.set(vars, "gear", 1); Bridge.sync(vars, player);
    } catch (ReflectiveOperationException ex) { LOG.error("Cannot reset base gear", ex); }
    cleanup(player);
    sync(player, 0);
    // The bar shows recovery in whole seconds, truncated: 600 ticks shows 30.
    bar(player, "ended", text(reason), s.recovery / 20);
    GearPackets.motion(player, s, 20, 0, 1f);
  }

  private static void sync(ServerPlayer player, int gear) {
    // Sends to every client tracking the player as well as the player, then refreshes the
    // dashboard from the stored State.
    NET.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Visual(player.m_19879_(), gear));
    GearPackets.dashboard(player, STATES.get(player.m_20148_()));
  }

  private static void status(ServerPlayer player) {
    State s = STATES.computeIfAbsent(player.m_20148_(), k -> new State());
    try {
      Object vars = Bridge.vars(player);
      tell(player, "status", s.gear == 0 ? text("form.normal") : Forms.name(s.gear), (s.ticks + 19) / 20, (s.recovery + 19) / 20,
        Math.round(Bridge.number(vars, "Stamina")), Math.round(Bridge.number(vars, "Staminamax")));
    } catch (ReflectiveOperationException ex) { LOG.error("Cannot read player stamina", ex); tell(player, "compatibility_error"); }
  }

  @SubscribeEvent public void tick(TickEvent.PlayerTickEvent e) { update(e); }

  /**
   * Handles only the END phase on the server; stamina runs for every player, even those without a
   * State.
   */
  static void update(TickEvent.PlayerTickEvent e) {
    if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer player)) return;
    State s = STATES.get(player.m_20148_());
    StaminaSystem.tick(player, s != null && s.gear != 0);
    if (player.f_19797_ % 5 == 0) GearPackets.stamina(player);
    if (s == null) return;
    if (s.attackLock > 0) s.attackLock--;
    GearCombos.tick(player, s);
    GearFlight.tick(player, s);
    // Once a timed animation (code below 20) has lasted animDuration, the motion reverts to 22
    // when flying with boost, 21 when flying, otherwise 20.
    if (s.gear != 0 && s.animCode < 20 && player.m_284548_().m_46467_() - s.animStart >= s.animDuration)
      GearPackets.motion(player, s, s.flying ? s.flightBoost ? 22 : 21 : 20, 40, 1f);
    for (int i = 0; i < s.cooldowns.length; i++) if (s.cooldowns[i] > 0) s.cooldowns[i]--;
    CombatMoves.tick(player, s); SnakeMoves.tick(player, s);
    if (player.f_19797_ % 5 == 0) GearPackets.dashboard(player, s);
    // Recovery counts down even while no form is active, so the wait passes on its own.
    if (s.recovery > 0) s.recovery--;
    if (s.gear == 0) return;
    if (!player.m_6084_() || player.m_5833_()) { end(player, s, "ended.complete"); return; }
    // ticks is decremented first, so a form started at 1800 ends on the 1800th update.
    if (--s.ticks <= 0) { end(player, s, "ended.timeout"); return; }

    if (player.f_19797_ % 20 == 0) try {
      Object vars = Bridge.vars(player);
      if (!"Gomu".equals(Bridge.string(vars, "devilfruit"))) { end(player, s, "ended.fruit_lost"); return; }
      double max = Math.max(100.0, Bridge.number(vars, "Staminamax"));
      // Upkeep is charged every 20 ticks at 2% (form 4), 3% (form 6) or 4% (form 5) of the floored
      // maximum; if it cannot be paid the form ends.
      if (!spend(player, vars, max * (s.gear == 4 ? 0.02 : s.gear == 6 ? 0.03 : 0.04))) { end(player, s, "ended.exhausted"); return; }
      if (!Bridge.bool(vars, "combatmode")) bar(player, "hud", Forms.hudName(s.gear), (s.ticks + 19) / 20);
    } catch (ReflectiveOperationException ex) { failure(player, s, ex); }
    // Particles are emitted every 4 ticks to limit the number sent.
    if (player.f_19797_ % 4 == 0) aura(player, s.gear);
  }

  private static void aura(ServerPlayer player, int gear) {
    // The ring turns 0.15 rad per tick; its five points sit 72° apart on a 0.75 radius and bob
    // ±0.2 at twice the ring's angular rate.
    double angle = player.f_19797_ * 0.15;
    for (int i = 0; i < 5; i++) {
      double phi = angle + i * Math.PI * 2 / 5;
      player.m_284548_().m_8767_(gear == 5 ? ParticleTypes.f_123796_ : ParticleTypes.f_123762_,
        player.m_20185_() + Math.cos(phi) * 0.75, player.m_20186_() + 1.25 + Math.sin(phi * 2) * 0.2,
        player.m_20189_() + Math.sin(phi) * 0.75, 1, 0.03, 0.03, 0.03, 0.005);
    }
    if (gear == 5) player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 3, 0.6, 0.8, 0.6, 0.02);
  }

  private static void failure(ServerPlayer player, State s, ReflectiveOperationException ex) {
    // Ends the form before logging, so a broken bridge never leaves modifiers applied.
    end(player, s, "ended.compatibility");
    LOG.error("True Prime Piece capability bridge failed", ex);
    tell(player, "compatibility_error");
  }

  @SubscribeEvent public void fall(LivingFallEvent e) {
    State s = STATES.get(e.getEntity().m_20148_());
    // Fall damage is cancelled for every active form.
    if (s != null && s.gear != 0) e.setCanceled(true);
  }

  @SubscribeEvent public void death(LivingDeathEvent e) {
    if (e.getEntity() instanceof ServerPlayer player) {
      State s = STATES.get(player.m_20148_());
      if (s != null) end(player, s, "ended.complete");
    }
  }

  /**
   * Drops every State, so nothing carries over to the next server start.
   */
  @SubscribeEvent public void stopped(ServerStoppedEvent e) { STATES.clear(); }

  @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
    if (e.getEntity() instanceof ServerPlayer player) {
      State s = STATES.get(player.m_20148_());
      if (s != null) end(player, s, "ended.complete");
    }
  }

  @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent e) {
    if (!(e.getEntity() instanceof ServerPlayer player)) return;
    // Clears leftover modifiers and resets native gear 4 or higher to 1, so a player logs in at
    // base form without an active State.
    cleanup(player);
    try {
      Object vars = Bridge.vars(player);
      if (Bridge.number(vars, "gear") >= 4) { Bridge.set(vars, "gear", 1); Bridge.sync(vars, player); }
    } catch (ReflectiveOperationException ex) { LOG.error("Cannot reset login form", ex); }
    try { StaminaSystem.prepare(player); }
    catch (ReflectiveOperationException ex) { LOG.error("Cannot initialize stamina", ex); }
    sync(player, 0); GearPackets.stamina(player); tell(player, "welcome");
  }

  @SubscribeEvent public void clone(PlayerEvent.Clone e) {
    if (!(e.getEntity() instanceof ServerPlayer player)) return;
    State s = STATES.get(player.m_20148_());
    // The new entity after a respawn or return has no form running; cleanup also strips modifiers
    // that may have been copied over.
    if (s != null) end(player, s, "ended.complete");
    cleanup(player);
  }

  @SubscribeEvent public void tracking(PlayerEvent.StartTracking e) {
    if (!(e.getEntity() instanceof ServerPlayer player) || !(e.getTarget() instanceof ServerPlayer target)) return;
    State s = STATES.get(target.m_20148_());
    // A player who starts watching someone is sent that target's current gear and motion, so forms
    // begun earlier are visible.
    NET.send(PacketDistributor.PLAYER.with(() -> player), new Visual(target.m_19879_(), s == null ? 0 : s.gear));
    if (s != null) NET.send(PacketDistributor.PLAYER.with(() -> player), GearPackets.motion(target, s));
  }

  @SubscribeEvent public void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
    if (e.getEntity() instanceof ServerPlayer player) {
      State s = STATES.get(player.m_20148_());
      // A dimension change keeps the form active but stops flight and clears pending moves and
      // fists before resyncing visuals.
      if (s != null) { GearFlight.stop(player, s); s.pending.clear(); SnakeMoves.clear(player, s); GearCombos.reset(player, s); sync(player, s.gear); }
    }
  }

  static class Bridge {
    /**
     * Loaded by class name on first use and cached for all later calls.
     */
    private static Capability<?> capability;
    /**
     * Fields are cached by name alone, using the class of the first vars object looked up.
     */
    private static final Map<String, Field> fields = new ConcurrentHashMap<>();

    static Object vars(Entity entity) throws ReflectiveOperationException {
      if (capability == null) capability = (Capability<?>) Class.forName("net.mcreator.trueprimepiecetwo.network.TrueprimepiecetwoModVariables")
        .getField("PLAYER_VARIABLES_CAPABILITY").get(null);
      Object vars = entity.getCapability(capability).resolve().orElse(null);
      // A missing capability is reported as a ReflectiveOperationException, so callers handle it
      // exactly like a reflection failure.
      if (vars == null) throw new ReflectiveOperationException("Player capability unavailable");
      return vars;
    }

    static Field field(Object vars, String name) throws NoSuchFieldException {
      Field f = fields.get(name);
      if (f == null) { f = vars.getClass().getField(name); fields.put(name, f); }
      return f;
    }

    static double number(Object vars, String name) throws ReflectiveOperationException { return field(vars, name).getDouble(vars); }
    static String string(Object vars, String name) throws ReflectiveOperationException { return (String) field(vars, name).get(vars); }
    static boolean bool(Object vars, String name) throws ReflectiveOperationException { return field(vars, name).getBoolean(vars); }
    /**
     * Only writes doubles; every variable set through the bridge here is numeric.
     */
    static void set(Object vars, String name, double value) throws ReflectiveOperationException { field(vars, name).setDouble(vars, value); }

    static void sync(Object vars, ServerPlayer player) throws ReflectiveOperationException {
      // Calls the capability's own syncPlayerVariables, so changed values reach the client;
      // callers invoke it after writes.
      vars.getClass().getMethod("syncPlayerVariables", Entity.class).invoke(vars, player);
    }
  }
}
