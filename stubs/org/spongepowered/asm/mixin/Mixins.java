// Stand-in for Sponge Mixin: reads a mixin config and runs its @Inject handlers where the stand-in targets call inject (Mixin is not served by any registry here).
package org.spongepowered.asm.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class Mixins {
    private static final List<Class<?>> MIXINS = new ArrayList<>();

    /** Loads the mixin classes that the config names, common and client ones alike (this is a client). */
    public static void addConfiguration(String config) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (var in = new InputStreamReader(loader.getResourceAsStream(config), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            for (String side : List.of("mixins", "client"))
                if (json.has(side)) for (JsonElement name : json.getAsJsonArray(side))
                    MIXINS.add(Class.forName(json.get("package").getAsString() + "." + name.getAsString(), true, loader));
        } catch (Exception e) {
            throw new IllegalStateException("Mixin config " + config + " failed", e);
        }
    }

    /** Runs the handlers injected into target.method at the given point; the target skips its body when one cancels at HEAD. */
    public static CallbackInfo inject(Class<?> target, String method, String at, Object... args) {
        CallbackInfo info = new CallbackInfo(method, true);
        for (Class<?> mixin : MIXINS) {
            if (!Arrays.asList(mixin.getAnnotation(Mixin.class).targets()).contains(target.getName())) continue;
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null || !Arrays.asList(inject.method()).contains(method) || Arrays.stream(inject.at()).noneMatch(a -> a.value().equals(at))) continue;
                Object[] call = Arrays.copyOf(args, args.length + 1);
                call[args.length] = inject.cancellable() ? info : new CallbackInfo(method, false);
                try {
                    handler.setAccessible(true);
                    // Handlers are called as static methods with the target's arguments, while
                    // Mixin merges them into the target class so they run on its instance.
                    handler.invoke(null, call);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return info;
    }
}
