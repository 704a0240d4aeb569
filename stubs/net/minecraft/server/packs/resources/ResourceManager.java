// Stand-in for Minecraft's ResourceManager: resources on the classpath under assets/<namespace>/<path> (Minecraft is not served by any registry here).
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = Thread.currentThread().getContextClassLoader().getResource("assets/" + id.m_135827_() + "/" + id.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }
}
