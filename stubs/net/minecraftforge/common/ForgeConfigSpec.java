// Stand-in for Forge's ForgeConfigSpec: boolean values with defaults, set from a TOML file (Forge is not served by any registry here).
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ForgeConfigSpec {
    private final List<BooleanValue> values;

    private ForgeConfigSpec(List<BooleanValue> values) { this.values = values; }

    /** Sets each value that the file names as `key = true|false`; the others keep their defaults. */
    public void load(Path file) throws IOException {
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            String[] kv = line.split("#")[0].split("=");
            if (kv.length == 2) for (BooleanValue v : values) if (v.key.equals(kv[0].trim())) v.value = Boolean.parseBoolean(kv[1].trim());
        }
    }

    public static class BooleanValue {
        private final String key;
        private boolean value;

        BooleanValue(String key, boolean value) { this.key = key; this.value = value; }

        public Boolean get() { return value; }
        public void set(boolean value) { this.value = value; }
    }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();

        /**
         * The comment is dropped here, while Forge's builder writes it above the key in the config
         * file.
         */
        public Builder comment(String comment) { return this; }
        public BooleanValue define(String key, boolean value) { BooleanValue v = new BooleanValue(key, value); values.add(v); return v; }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }
    }
}
