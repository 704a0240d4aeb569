// Stand-in for Forge's ModLoadingContext: keeps the configs that mods register (Forge is not served by any registry here).
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    public final Map<ForgeConfigSpec, ModConfig.Type> configs = new LinkedHashMap<>();

    public static ModLoadingContext get() { return INSTANCE; }
    /**
     * The spec is only recorded here; Forge also creates and loads its config file.
     */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { configs.put(spec, type); }
}
