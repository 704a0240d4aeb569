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
        // Only controls block damage from these impacts; the explosions themselves still happen.
        DESTRUCTION = b.comment("Allow Gear 4/5 impact explosions to destroy blocks. Forge explosion events still apply.")
            .define("destructiveAttacks", true);
        SPEC = b.build();
    }
}
