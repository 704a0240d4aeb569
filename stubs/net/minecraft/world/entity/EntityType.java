// Stand-in for Minecraft's EntityType (Minecraft is not served by any registry here).
package net.minecraft.world.entity;

import java.util.function.Function;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Cow> f_20557_ = new EntityType<>(Cow::new);
    private final Function<Level, T> factory;

    private EntityType(Function<Level, T> factory) { this.factory = factory; }

    public T m_20615_(Level level) { return factory.apply(level); }
}
