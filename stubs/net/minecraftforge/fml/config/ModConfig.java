// Stand-in for Forge's ModConfig (Forge is not served by any registry here).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }
}
