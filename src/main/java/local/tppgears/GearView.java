/*
 * Builds the "view" command tree; each branch sends the caller a View packet with a camera mode
 * index.
 */
package local.tppgears;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/** Player-selectable camera modes. */
public final class GearView {
    public static LiteralArgumentBuilder<CommandSourceStack> commands() {
        // A bare "view" sends mode 0, the same as "orbit", and for that mode send() also shows the
        // help message.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("view").executes(c -> send(c.getSource(), 0));
        String[] names = {"orbit", "front", "side", "back", "off"};
        for (int i = 0; i < names.length; i++) {
            // The loop index is copied into a fresh local because the lambda can only capture an
            // effectively final variable. The mode number is the name's position in the array.
            int mode = i; root.then(Commands.m_82127_(names[i]).executes(c -> send(c.getSource(), mode)));
        } return root;
    }

    private static int send(CommandSourceStack source, int mode) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        PrimeGears.NET.send(PacketDistributor.PLAYER.with(() -> player), new GearPackets.View(mode));
        // Only mode 0 ("view.help") and mode 4 ("view.off") produce a chat message. The other
        // modes switch silently.
        if (mode == 0 || mode == 4) PrimeGears.tell(player, mode == 4 ? "view.off" : "view.help");
        return 1;
    }
}
