// Stand-in for Forge's SimpleChannel: messages are encoded, decoded and handled for real between the server and the local client (Forge is not served by any registry here).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Runs each message's handler at once on the calling thread, after encoding and decoding it
 * through a buffer, and only between the server and its host player; Forge's channel sends packets
 * over network connections.
 */
public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(id, encoder, decoder, handler, direction);
        if (byId.putIfAbsent(id, message) != null) throw new IllegalArgumentException(name + ": discriminator " + id + " used twice");
        byType.put(type, message);
    }

    /**
     * Reaches only the host player, and only when the target matches it, while Forge sends to
     * every player the target names.
     */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer local = local();
        if (target.reachesLocal().test(local)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    public void sendToServer(Object message) {
        ServerPlayer local = local();
        if (local != null) deliver(message, NetworkDirection.PLAY_TO_SERVER, local);
    }

    private static ServerPlayer local() {
        return ServerLifecycleHooks.getCurrentServer() == null ? null : ServerLifecycleHooks.getCurrentServer().host;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException(name + ": unregistered message " + message.getClass().getName());
        if (sent.direction.isPresent() && sent.direction.get() != direction) throw new IllegalStateException(name + ": wrong direction for " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(sent.id);
        sent.encoder.accept(message, buf);
        Message<Object> received = (Message<Object>) byId.get(buf.m_130242_());
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        received.handler.accept(received.decoder.apply(buf), () -> context);
    }
}
