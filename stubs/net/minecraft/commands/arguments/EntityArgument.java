// Stand-in for Minecraft's EntityArgument: one player by name (Minecraft is not served by any registry here).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override public String parse(String word) { return word; }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String wanted = context.getArgument(name, String.class);
        return context.getSource().getServer().players().stream().filter(p -> p.name().equals(wanted)).findFirst()
            .orElseThrow(() -> new CommandSyntaxException("No player was found"));
    }
}
