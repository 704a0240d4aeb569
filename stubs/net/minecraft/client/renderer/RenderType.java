// Stand-in for Minecraft's RenderType (Minecraft is not served by any registry here).
package net.minecraft.client.renderer;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private static final Set<String> MISSING = new LinkedHashSet<>();
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent", texture); }

    private static synchronized RenderType of(String kind, ResourceLocation texture) {
        // The stub-only texture check runs once per new kind and texture pair; later calls reuse
        // the cached type.
        return TYPES.computeIfAbsent(kind + " " + texture, name -> { texture(texture); return new RenderType(name); });
    }

    /** Stub-only: true if assets/ns/path is on the classpath; otherwise records it as missing, as the game logs it. */
    public static synchronized boolean texture(ResourceLocation id) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = RenderType.class.getClassLoader();
        boolean found = loader.getResource("assets/" + id.m_135827_() + "/" + id.m_135815_()) != null;
        if (!found) MISSING.add(id.toString());
        return found;
    }

    /** Stub-only: every texture looked up that was not on the classpath, as "ns:path". */
    public static synchronized Set<String> missingTextures() { return new LinkedHashSet<>(MISSING); }

    @Override public String toString() { return name; }
}
