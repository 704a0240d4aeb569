// Stand-in for Minecraft's Resource (Minecraft is not served by any registry here).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public record Resource(URL url) {
    public InputStream m_215507_() throws IOException { return url.openStream(); }
}
