// Stand-in for Forge's ForgeRegistries (Forge is not served by any registry here).
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class ForgeRegistries {
    public static final Registry<MobEffect> MOB_EFFECTS = new Registry<>();

    public static class Registry<T> {
        private final Map<T, ResourceLocation> keys = new HashMap<>();

        public void register(ResourceLocation id, T value) { keys.put(value, id); }
        public ResourceLocation getKey(T value) { return keys.get(value); }
    }
}
