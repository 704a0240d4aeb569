// Stand-in for Minecraft's LivingEntity: health, attributes, effects, damage with Forge's events (Minecraft is not served by any registry here).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Holds health clamped between 0 and max health, one attribute instance per listed attribute, and
 * effects that are only stored. In this stub, hurt checks neither armor nor a post-hit cooldown
 * and posts only LivingDamageEvent, while Minecraft's also posts LivingAttackEvent and
 * LivingHurtEvent first.
 */
public class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private boolean invulnerable;
    private float health;

    public LivingEntity(Level level) {
        super(level);
        for (Attribute a : Attributes.ALL) attributes.put(a, new AttributeInstance(a));
        health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }
    public void m_21153_(float value) { health = Math.max(0, Math.min(m_21233_(), value)); }
    public Collection<MobEffectInstance> m_21220_() { return effects; }
    public void m_7292_(MobEffectInstance effect) { effects.add(effect); }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }
    @Override public void m_5616_(float yaw) { f_20885_ = yaw; }

    /** No block between the two entities' eyes. */
    public boolean m_142582_(Entity other) {
        return other.m_9236_() == level && level.m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    protected boolean immune() { return invulnerable; }

    /** Refused for the dead and the invulnerable; Forge's damage event may cancel it; at zero health the entity dies. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || immune()) return false;
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        health = Math.max(0, health - event.getAmount());
        level.hurt(this, source, event.getAmount());
        if (health <= 0) die(source);
        return true;
    }

    public void die(DamageSource source) {
        health = 0;
        level.died(this);
        // A cancelled death sets health back to 1 here, while Minecraft's die just returns with
        // health left at zero.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) { health = 1; return; }
        dropAll();
    }

    protected void dropAll() {
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this))) level.dropped(this, "loot");
        LivingExperienceDropEvent xp = new LivingExperienceDropEvent(this, 3);
        if (!MinecraftForge.EVENT_BUS.post(xp) && xp.getDroppedExperience() > 0) level.dropped(this, xp.getDroppedExperience() + " experience");
        m_146870_();
    }

    @Override public void tick() {
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        double oldX = m_20185_(), oldZ = m_20189_();
        super.tick();
        f_267362_.update((float) Math.hypot(m_20185_() - oldX, m_20189_() - oldZ));
    }
}
