// Stand-in for Forge's NetworkEvent (Forge is not served by any registry here).
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean handled;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** The receiving side runs the work; the stand-in game has one thread, so it runs now. */
        public void enqueueWork(Runnable work) { work.run(); }
        public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean handled) { this.handled = handled; }
    }
}
