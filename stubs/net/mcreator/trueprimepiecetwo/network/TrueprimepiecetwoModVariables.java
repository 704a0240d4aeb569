// Stand-in for the other mod's player variables (True Prime Piece 2 is not served by any registry here).
package net.mcreator.trueprimepiecetwo.network;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;

public class TrueprimepiecetwoModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>();

    /** Gives a player the variables a fresh player has: no fruit, zero stamina. */
    public static PlayerVariables attach(Entity player) {
        PlayerVariables vars = new PlayerVariables();
        player.capabilities.put(PLAYER_VARIABLES_CAPABILITY, vars);
        return vars;
    }

    public static class PlayerVariables {
        public String devilfruit = "";
        public double gears, gear, moveselect, gomumastery, Stamina, Staminamax;
        public boolean combatmode, transform;

        public void copyTo(PlayerVariables to) {
            to.devilfruit = devilfruit; to.gears = gears; to.gear = gear; to.moveselect = moveselect; to.gomumastery = gomumastery;
            to.Stamina = Stamina; to.Staminamax = Staminamax; to.combatmode = combatmode; to.transform = transform;
        }

        /** Carries the variables to the client's copy of the same player. */
        public void syncPlayerVariables(Entity entity) {
            var level = Minecraft.m_91087_().f_91073_;
            if (level == null) return;
            for (Entity e : level.entities())
                if (e.m_19879_() == entity.m_19879_() && e.capabilities.get(PLAYER_VARIABLES_CAPABILITY) instanceof PlayerVariables client) copyTo(client);
        }
    }
}
