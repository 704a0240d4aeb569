// Stand-in for Minecraft's Entity: position, motion, names, tags and data, no physics (Minecraft is not served by any registry here).
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Keeps position, rotation, motion, tags and data in plain fields and computes eye point, look
 * vector and bounding box on each call. In this stub, tick moves every entity by its velocity,
 * with gravity and a ground clamp but no collision, while Minecraft's base Entity tick does not
 * move it at all.
 */
public class Entity {
    private static int nextId;
    private int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    public float f_19859_, f_19860_, f_19789_;
    private Vec3 motion = Vec3.f_82478_;
    public int f_19797_;
    public boolean f_19864_;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private boolean customNameVisible, noGravity, removed, shiftKeyDown;
    private final CompoundTag persistentData = new CompoundTag();
    public final Map<Capability<?>, Object> capabilities = new HashMap<>();
    protected float width = 0.6F, height = 1.8F, eyeHeight = 1.62F;

    public Entity(Level level) { this.level = level; }

    public String name() { return customName != null ? customName.getString() : getClass().getSimpleName().toLowerCase(); }
    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public BlockPos m_20183_() { return BlockPos.m_274446_(m_20182_()); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_146884_(Vec3 v) { m_6034_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; }
    public Vec3 m_20318_(float partial) { return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { yRot = yaw; }
    public void m_146926_(float pitch) { xRot = pitch; }
    public void m_5616_(float yaw) { }
    public float m_20192_() { return eyeHeight; }
    public Vec3 m_146892_() { return m_20182_().m_82520_(0, eyeHeight, 0); }
    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public AABB m_20191_() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public double m_20238_(Vec3 v) { return m_20182_().m_82557_(v); }
    public double m_20280_(Entity e) { return m_20238_(e.m_20182_()); }
    public Vec3 getDeltaMovement() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) { motion = motion.m_82520_(x, y, z); }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public void m_146870_() { removed = true; if (level != null) level.remove(this); }
    public boolean m_6084_() { return !removed; }
    public boolean m_5833_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_20072_() { return false; }
    public boolean m_20159_() { return false; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_7307_(Entity other) { return false; }
    public DamageSources m_269291_() { return new DamageSources(); }
    public void m_213846_(Component message) { }
    public CompoundTag getPersistentData() { return persistentData; }

    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability) { return LazyOptional.of((T) capabilities.get(capability)); }

    /** One tick: remembers the previous position and moves by the velocity (no collision; gravity unless noGravity). */
    public void tick() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot; f_19797_++;
        m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_);
        if (noGravity) return;
        double ground = level.ground(this);
        // Horizontal motion keeps 0.91 of itself each tick and vertical motion loses 0.08 with no
        // further drag, whereas Minecraft's living entities also scale vertical motion by 0.98. On
        // landing, vertical motion becomes 0 and horizontal motion is scaled by 0.6.
        motion = new Vec3(motion.f_82479_ * 0.91, motion.f_82480_ - 0.08, motion.f_82481_ * 0.91);
        if (y <= ground) { f_19789_ = 0; m_6034_(x, ground, z); motion = new Vec3(motion.f_82479_ * 0.6, 0, motion.f_82481_ * 0.6); }
    }
}
