package local.tppgears;

import net.minecraftforge.common.ForgeConfigSpec;

/** Configuration for destructive combat effects. */
public final class GearConfig
{
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue DESTRUCTION;
    static
    {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // When false, impacts play a sound instead of exploding, as they do on protected spawn.
        DESTRUCTION = b.comment("Allow Gear 4/5 impact explosions to destroy blocks. Forge explosion events still apply.")
            .define("destructiveAttacks", true);
        SPEC = b.build();
    }
}
