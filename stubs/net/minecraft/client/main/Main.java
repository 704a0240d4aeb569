// Stand-in for the game: loads the mod as Forge does, runs an integrated server with one local client, and reads player input
// lines from standard input (Minecraft and Forge are not served by any registry here).
package net.minecraft.client.main;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.mcreator.trueprimepiecetwo.client.screens.CooldownOverlayNewOverlay;
import net.mcreator.trueprimepiecetwo.client.screens.MoveSwitchOverlayOverlay;
import net.mcreator.trueprimepiecetwo.network.TrueprimepiecetwoModVariables;
import net.mcreator.trueprimepiecetwo.network.TrueprimepiecetwoModVariables.PlayerVariables;
import net.mcreator.trueprimepiecetwo.procedures.GomuskillsactionProcedure;
import net.mcreator.trueprimepiecetwo.procedures.GomuspecialProcedure;
import net.mcreator.trueprimepiecetwo.procedures.UseskillOnKeyPressedProcedure;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.spongepowered.asm.mixin.Mixins;

public class Main {
    public final IEventBus modBus = new IEventBus();
    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft mc = Minecraft.m_91087_();
    private String modId;

    /**
     * Unlike the game's Main, which parses launch arguments and opens the client window, this
     * ignores args and runs standard input one line at a time until it ends or input returns
     * false.
     */
    public static void main(String[] args) throws IOException {
        Main game = new Main();
        game.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            if (!game.input(line.trim())) break;
        }
    }

    /** Loads the mod, starts the integrated server and logs the local player in. */
    public void start() throws IOException {
        // Forge finds mods by scanning the mods folder; here the mod root is the directory holding
        // the META-INF folder of the first mods.toml on the classpath.
        Path root = Path.of(java.net.URI.create(getClass().getClassLoader().getResource("META-INF/mods.toml").toString())).getParent().getParent();
        loadMod(root);
        ServerLifecycleHooks.currentServer = server;
        server.levels.put(Level.f_46428_, new ServerLevel(server, Level.f_46428_, 64));
        try (Stream<Path> files = Files.walk(root.resolve("data"))) {
            for (Path p : files.filter(p -> p.getParent().getFileName().toString().equals("dimension")).toList()) {
                ResourceLocation id = new ResourceLocation(root.resolve("data").relativize(p).getName(0).toString(), p.getFileName().toString().replace(".json", ""));
                ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
                server.levels.put(key, new ServerLevel(server, key, Double.NaN));
            }
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
        modBus.post(new RegisterKeyMappingsEvent(mc.keyMappings));
        server.host = newPlayer("Dev");
        login(server.host);
    }

    /** As Forge: the lang texts, the mixin config, the @Mod class and the event subscribers found beside mods.toml. */
    private void loadMod(Path root) throws IOException {
        modId = Files.readAllLines(root.resolve("META-INF/mods.toml")).stream().filter(l -> l.trim().startsWith("modId"))
            .map(l -> l.split("\"")[1]).findFirst().orElseThrow();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) { files = walk.filter(Files::isRegularFile).toList(); }
        for (Path p : files) {
            String name = root.relativize(p).toString().replace('\\', '/');
            if (name.matches("assets/[^/]+/lang/en_us\\.json")) {
                Map<String, String> texts = new com.google.gson.Gson().fromJson(Files.readString(p), new com.google.gson.reflect.TypeToken<Map<String, String>>() {}.getType());
                Language.add(texts);
            }
            if (name.endsWith(".mixins.json")) Mixins.addConfiguration(name);
            if (!name.endsWith(".class")) continue;
            try {
                Class<?> type = Class.forName(name.replace(".class", "").replace('/', '.'));
                if (type.isAnnotationPresent(Mod.class)) type.getConstructor().newInstance();
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT))
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
        MinecraftForge.EVENT_BUS.register(MoveSwitchOverlayOverlay.class);
        MinecraftForge.EVENT_BUS.register(CooldownOverlayNewOverlay.class);
        // Forge reads common and client configs from the config folder and only server configs
        // from the world's serverconfig folder; here every registered config, of any type, is read
        // from serverconfig/<modId>-<type>.toml.
        for (Map.Entry<ForgeConfigSpec, ?> config : ModLoadingContext.get().configs.entrySet())
            config.getKey().load(Path.of("serverconfig", modId + "-" + config.getValue().toString().toLowerCase() + ".toml"));
    }

    private ServerPlayer newPlayer(String name) {
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, overworld, name);
        TrueprimepiecetwoModVariables.attach(player);
        player.m_6021_(0.5, 64, 0.5);
        return player;
    }

    private void login(ServerPlayer player) {
        player.m_284548_().m_7967_(player);
        if (player == server.host) syncClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        server.tracking(player);
    }

    /** The client mirrors the server: the local player and the other players in its level, with their variables. */
    public void syncClient() {
        ServerPlayer host = server.host;
        // The game syncs its client through network packets; here the client level, local player
        // and player copies are rebuilt or overwritten by direct field copies, and a new local
        // player takes the camera only if the camera was unset or on the old one.
        if (mc.f_91073_ == null || mc.f_91073_.server() != host.m_9236_()) mc.f_91073_ = new ClientLevel(host.m_9236_());
        ClientLevel level = mc.f_91073_;
        if (mc.f_91074_ == null || mc.f_91074_.m_19879_() != host.m_19879_()) {
            boolean camera = mc.m_91288_() == null || mc.m_91288_() == mc.f_91074_;
            mc.f_91074_ = (LocalPlayer) mirror(new LocalPlayer(level, host.name()), host);
            if (camera) mc.m_91118_(mc.f_91074_);
        }
        List<ServerPlayer> players = host.m_284548_().m_6907_();
        // Unlike the game's client, which also tracks mobs such as cows, this client level holds
        // only players, and any entity whose id no server player shares is dropped.
        level.entities().removeIf(e -> players.stream().noneMatch(p -> p.m_19879_() == e.m_19879_()));
        for (ServerPlayer p : players) {
            AbstractClientPlayer c = level.m_6907_().stream().filter(e -> e.m_19879_() == p.m_19879_()).findFirst()
                .orElseGet(() -> p == host ? mc.f_91074_ : mirror(new AbstractClientPlayer(level, p.name()), p));
            if (!level.entities().contains(c)) level.m_7967_(c);
            c.f_267362_.update((float) Math.hypot(p.m_20185_() - c.m_20185_(), p.m_20189_() - c.m_20189_()));
            c.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            c.f_19854_ = p.f_19854_; c.f_19855_ = p.f_19855_; c.f_19856_ = p.f_19856_;
            c.m_146922_(p.m_146908_()); c.m_146926_(p.m_146909_()); c.f_19859_ = p.f_19859_; c.f_19860_ = p.f_19860_;
            c.f_20883_ = p.f_20883_; c.f_20884_ = p.f_20884_; c.f_20885_ = p.f_20885_; c.f_20886_ = p.f_20886_;
            c.m_21153_(p.m_21223_()); c.setShiftKeyDown(p.m_6144_());
        }
    }

    private AbstractClientPlayer mirror(AbstractClientPlayer client, ServerPlayer player) {
        client.setId(player.m_19879_());
        client.setUUID(player.m_20148_());
        vars(player).copyTo(TrueprimepiecetwoModVariables.attach(client));
        return client;
    }

    private static PlayerVariables vars(Entity player) {
        return (PlayerVariables) player.capabilities.get(TrueprimepiecetwoModVariables.PLAYER_VARIABLES_CAPABILITY);
    }

    private ServerPlayer player(String name) {
        return server.players().stream().filter(p -> p.name().equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    /** Runs one input line; false once the game stops. */
    public boolean input(String line) {
        String[] w = line.split("\\s+");
        ServerPlayer host = server.host;
        ServerLevel level = host.m_284548_();
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> login(newPlayer(w[1]));
                case "as" -> command(player(w[1]), line.substring(line.indexOf('/')), 0);
                case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick(); }
                case "set" -> {
                    Field f = PlayerVariables.class.getField(w[1]);
                    f.set(vars(host), f.getType() == String.class ? w[2] : f.getType() == boolean.class ? (Object) Boolean.parseBoolean(w[2]) : (Object) Double.parseDouble(w[2]));
                    vars(host).syncPlayerVariables(host);
                }
                case "key" -> key(w[1], host);
                case "hold", "release" -> hold(w[1], w[0].equals("hold"));
                case "skill" -> GomuskillsactionProcedure.execute(level, host.m_20185_(), host.m_20186_(), host.m_20189_(), host, Double.parseDouble(w[1]), "");
                case "spawn" -> {
                    Cow cow = EntityType.f_20557_.m_20615_(level);
                    Vec3 at = w.length > 4 ? new Vec3(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])) : host.m_20182_().m_82520_(0, 0, 3);
                    cow.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
                    level.m_7967_(cow);
                }
                case "tp" -> host.m_8999_(level, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), host.m_146908_(), host.m_146909_());
                case "look" -> {
                    host.m_146922_(Float.parseFloat(w[1])); host.m_146926_(Float.parseFloat(w[2]));
                    host.m_5616_(host.m_146908_()); host.f_20883_ = host.m_146908_();
                }
                case "gamemode" -> host.gameMode = GameType.valueOf(w[1].toUpperCase());
                case "hurt" -> host.m_6469_(new DamageSource("generic", null), Float.parseFloat(w[1]));
                case "fall" -> {
                    host.f_19789_ = Float.parseFloat(w[1]);
                    // Vanilla rounds fall damage up and subtracts jump boost, and Forge reads the
                    // distance back from the event; here damage is the stored distance minus 3,
                    // unrounded, so fall 5.5 deals 2.5 and fall 3 deals nothing.
                    if (!MinecraftForge.EVENT_BUS.post(new LivingFallEvent(host, host.f_19789_)) && host.f_19789_ > 3)
                        host.m_6469_(new DamageSource("fall", null), host.f_19789_ - 3);
                    host.f_19789_ = 0;
                }
                case "kill" -> host.die(new DamageSource("generic", null));
                case "relog" -> {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(host));
                    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                    PlayerAnimationAccess.clear();
                    level.remove(host);
                    mc.f_91074_ = null; mc.f_91073_ = null; mc.m_91118_(null);
                    login(host);
                }
                case "screen" -> mc.f_91080_ = w[1].equals("open") ? new Screen() : null;
                case "render" -> render();
                case "info" -> info(host);
                case "stop" -> { MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent()); return false; }
                default -> {
                    if (line.startsWith("/")) command(host, line, 4); else System.out.println("Unknown input: " + line);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.out.println("Cannot do '" + line + "': " + e);
        }
        // Unlike the game, where a dead player stays on the death screen until respawn is chosen,
        // any dead player is respawned right after each input line.
        for (ServerPlayer p : server.players()) if (!p.m_6084_()) respawn(p);
        return true;
    }

    private void command(ServerPlayer player, String line, int permission) {
        try {
            server.commands.execute(line.substring(1), new CommandSourceStack(server, player, permission));
        } catch (CommandSyntaxException e) {
            System.out.println("[chat " + player.name() + "] " + e.getMessage());
        }
    }

    private void key(String key, ServerPlayer host) {
        switch (key) {
            case "special" -> GomuspecialProcedure.execute(host.m_9236_(), host.m_20185_(), host.m_20186_(), host.m_20189_(), host);
            case "use" -> UseskillOnKeyPressedProcedure.execute(host.m_9236_(), host.m_20185_(), host.m_20186_(), host.m_20189_(), host);
            case "combo" -> mc.keyMappings.stream().filter(k -> k.getName().endsWith(".combo")).forEach(KeyMapping::click);
            case "jump" -> MinecraftForge.EVENT_BUS.post(new InputEvent.Key(mc.f_91066_.f_92089_.key(), 0, 1));
            case "attack" -> System.out.println(MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered()) ? "attack key blocked" : "attack key swings");
            default -> throw new IllegalArgumentException("no key " + key);
        }
    }

    private void hold(String key, boolean down) {
        var o = mc.f_91066_;
        KeyMapping mapping = switch (key) {
            case "forward" -> o.f_92085_; case "back" -> o.f_92087_; case "left" -> o.f_92086_; case "right" -> o.f_92088_;
            case "jump" -> o.f_92089_; case "sneak" -> o.f_92090_; case "sprint" -> o.f_92091_;
            default -> throw new IllegalArgumentException("no key " + key);
        };
        mapping.setDown(down);
        if (key.equals("sneak")) server.host.setShiftKeyDown(down);
    }

    /** One game tick: the server (levels, players, entities), then the client. */
    public void tick() {
        // In the game the integrated server and the client run on separate threads; here one tick
        // runs the whole server step first, then the client step.
        server.tickCount();
        for (ServerLevel level : server.levels.values()) {
            level.time++;
            for (Entity e : List.copyOf(level.entities())) {
                if (e.m_6084_()) e.tick();
                if (e instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        syncClient();
        LocalPlayer player = mc.f_91074_;
        var o = mc.f_91066_;
        player.f_108618_.f_108567_ = (o.f_92085_.m_90857_() ? 1 : 0) - (o.f_92087_.m_90857_() ? 1 : 0);
        player.f_108618_.f_108566_ = (o.f_92086_.m_90857_() ? 1 : 0) - (o.f_92088_.m_90857_() ? 1 : 0);
        player.f_108618_.f_108572_ = o.f_92089_.m_90857_();
        player.f_108618_.f_108573_ = o.f_92090_.m_90857_();
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(player.f_108618_));
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) p.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        PlayerAnimationAccess.tickAll();
    }

    private void respawn(ServerPlayer old) {
        ServerPlayer player = newPlayer(old.name());
        player.setUUID(old.m_20148_());
        vars(old).copyTo(vars(player));
        player.getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
        old.m_9236_().remove(old);
        if (server.host == old) server.host = player;
        server.m_129783_().m_7967_(player);
        if (server.host == player) syncClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old));
        System.out.println(player.name() + " respawned");
    }

    /** One client frame, in the game's order, and a summary of what it drew. */
    public List<String> render() {
        // The game changes the partial tick from frame to frame and sizes the GUI from the window;
        // here every frame uses 0.5 and a fixed 427 by 240 GUI.
        float partial = 0.5F;
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.reset();
        Entity cameraEntity = mc.m_91288_() != null ? mc.m_91288_() : mc.f_91074_;
        Camera camera = new Camera(cameraEntity.m_20318_(partial).m_82520_(0, cameraEntity.m_20192_(), 0));
        List<String> summary = new ArrayList<>();
        summary.add("camera " + (cameraEntity == mc.f_91074_ ? "player" : cameraEntity.getClass().getSimpleName()) + " at " + camera.m_90583_() + ", " + mc.f_91066_.m_92176_());
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            PoseStack pose = new PoseStack();
            Vec3 at = p.m_20318_(partial).m_82546_(camera.m_90583_());
            pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
            // Vanilla skips the camera's own player in first person; here every client player, the
            // local one included, gets RenderPlayerEvent.Pre whatever the camera type.
            boolean mod = MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, pose, buffers, 0xF000F0, partial));
            summary.add(p.name() + (mod ? " drawn by the mod" : " drawn as the vanilla player model"));
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), partial, camera));
        summary.add(MinecraftForge.EVENT_BUS.post(new RenderHandEvent()) ? "hand hidden" : "hand drawn");
        GuiGraphics gui = new GuiGraphics(mc.f_91062_, 427, 240);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(gui));
        // Only the crosshair overlay gets a RenderGuiOverlayEvent.Pre, where Forge posts one for
        // each overlay it draws.
        summary.add(MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(VanillaGuiOverlay.CROSSHAIR.type())) ? "crosshair hidden" : "crosshair drawn");
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(gui));
        buffers.m_109911_();
        Map<String, Double> checksum = buffers.checksum();
        buffers.drawn().forEach((type, count) -> summary.add(count + " vertices " + type + " (checksum " + String.format("%.3f", checksum.get(type)) + ")"));
        gui.drawn().forEach(d -> summary.add("gui " + d));
        RenderType.missingTextures().forEach(t -> summary.add("missing texture " + t));
        summary.forEach(s -> System.out.println("render: " + s));
        return summary;
    }

    private void info(ServerPlayer p) {
        System.out.printf("info: %s in %s at %s, velocity %s, health %.1f/%.1f, noGravity %s, camera %s%n", p.name(), p.m_9236_().m_46472_(),
            p.m_20182_(), p.getDeltaMovement(), p.m_21223_(), p.m_21233_(), p.m_20068_(), mc.m_91288_() == mc.f_91074_ ? "player" : mc.m_91288_());
        for (Attribute a : List.of(Attributes.f_22281_, Attributes.f_22279_, Attributes.f_22284_, Attributes.f_22285_, Attributes.f_22278_)) {
            AttributeInstance i = p.m_21051_(a);
            StringBuilder line = new StringBuilder(String.format("info: %s %.3f", a.name(), i.m_22135_()));
            i.modifiers().forEach(m -> line.append(String.format(", %s %+.2f %s", m.name(), m.amount(), m.operation())));
            System.out.println(line);
        }
        PlayerVariables v = vars(p);
        System.out.printf("info: devilfruit %s, gears %s, gear %s, moveselect %s, combatmode %s, gomumastery %s, Stamina %s, Staminamax %s, transform %s%n",
            v.devilfruit, v.gears, v.gear, v.moveselect, v.combatmode, v.gomumastery, v.Stamina, v.Staminamax, v.transform);
    }
}
