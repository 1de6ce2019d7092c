/*
 * Abstract base for dungeon creatures: it holds combat stats, a list of status effects and stolen
 * items, and writes and reads them as XML elements. Effects enter through addStatusEffect, which
 * refuses some types by flag masks or sub type and ignores a type already present. markTurnDone
 * ticks each effect and drops expired ones, and onTurnStart clears them all. Adding or removing an
 * effect calls advanceStatusCycle, which moves statusCycleIndex to the next entry of statusFlags
 * whose bit is set in flags, or to -1. At the end of each turn, active type-28 hazards on the
 * creature's position deal damage or poison it.
 */
package game.entity;

import game.effect.HoverEffect;
import game.effect.PoisonEffect;
import game.effect.StatusEffect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import dungeon.DungeonManager;
import dungeon.Point;

import game.assets.ServiceLocator;
import game.item.Armour;
import game.item.Item;
import game.item.Weapon;

import app.entities.EnvironmentalHazard;
import app.pathing.Combat;
import app.pathing.MathUtil;
import app.pathing.XmlUtil;

public abstract class Creature extends Entity {
    /**
     * Single-bit masks that advanceStatusCycle walks in the order listed here, which is not
     * numeric order; statusCycleIndex indexes this list.
     */
    public static List<Long> statusFlags;

    static {
        statusFlags = new ArrayList<>();
        statusFlags.add(2L);
        statusFlags.add(8L);
        statusFlags.add(16L);
        statusFlags.add(512L);
        statusFlags.add(1024L);
        statusFlags.add(524288L);
        statusFlags.add(8388608L);
        statusFlags.add(134217728L);
        statusFlags.add(67108864L);
        statusFlags.add(8589934592L);
        statusFlags.add(274877906944L);
        statusFlags.add(1099511627776L);
        statusFlags.add(2199023255552L);
        statusFlags.add(549755813888L);
    }

    protected int spawnTileX;
    protected int spawnTileY;
    public int spawnFlagX;
    public int spawnFlagY;
    public Armour mapTile;
    public Weapon template;
    public Projectile currentAction;
    public Creature leader;
    public Entity attacker;
    public int subType;
    public List<StatusEffect> statusEffects;
    public List<Item> stolenItems;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public int experience;
    public int timer;
    public int targetX;
    public int targetY;
    /**
     * Index into statusFlags, or -1 when no listed bit is set or the creature has no effects; it
     * is not saved, so both constructors start it at -1.
     */
    public int statusCycleIndex;
    public int hit;
    public int dodge;
    public int armourClass;
    private String grabbedBy;
    public String dieSound;
    public int magicalResistance;
    protected List<Point> pendingActions;

    protected Creature(String id, ServiceLocator locator) {
        super(id, locator);
        statusEffects = new ArrayList<>();
        stolenItems = new ArrayList<>();
        pendingActions = new ArrayList<>();
        statusCycleIndex = -1;
    }

    public abstract void takeTurn();

    public abstract void setAwake(boolean awake);

    public abstract void onStatusEffectRemoved(StatusEffect effect);

    public abstract void dropItem(Item item, boolean drop);

    public abstract void onKilled();

    public abstract void attackEntity(Creature target, int x, int y);

    public abstract void damage(Creature attacker, int element, int amount);

    public boolean canBeHitBy(Entity e) {
        // Entities of types 33 to 35 with their own 0x80 bit set are refused outright. Otherwise
        // this creature's 0x200 bit must be clear, and e's 0x80 bit only counts when this creature
        // lacks 0x40. Example: a type-1 entity with 0x80 set and a creature without 0x40 gives
        // false.
        if ((e.type == 35 || e.type == 34 || e.type == 33) &&
                (e.flags & 0x80L) != 0) {
            return false;
        }
        return (flags & 0x200L) == 0 &&
                ((flags & 0x40L) != 0 || (e.flags & 0x80L) == 0);
    }

    /**
     * Whether this creature can see e: the canBeHitBy test (not blind, e not invisible to it).
     */
    public boolean canSee(Entity e) {
        return canBeHitBy(e);
    }

    public void updateGrabs() {
        if (hp <= 0) return;
        DungeonManager m = context.getDungeonManager();
        Player2 player = m.getPlayer();

        for (Entity e : m.getEntities()) {
            // Only active type-28 entities on exactly the same position apply, so a creature next
            // to a hazard is untouched.
            if (e.active && e.type == 28 && e.posX == posX && e.posY == posY) {
                EnvironmentalHazard hazard = (EnvironmentalHazard) e;

                // resolve the hazard's owner from its saved id
                if (hazard.ownerId != null && hazard.ownerId.length() > 0) {
                    if (player.id.equals(hazard.ownerId)) {
                        hazard.owner = player;
                    } else {
                        for (Entity e2 : m.getEntities()) {
                            if (e2.type == 1 && e2.id.equals(hazard.ownerId)) {
                                hazard.owner = (Creature) e2;
                                break;
                            }
                        }
                    }
                    hazard.ownerId = null;
                }

                switch (hazard.environmentType) {
                    case 0: {
                        if (element == 4) {
                            // The continue skips this hazard and moves to the next entity, so
                            // element 4 takes no damage from type 0 hazards.
                            continue;
                        }
                        Combat.applyHit(this, hazard, MathUtil.nextIntInRange(8, 16));
                        break;
                    }
                    case 1: {
                        // A new poison effect is built every turn, but addStatusEffect drops it
                        // while one of the same type is still active.
                        StatusEffect effect = new PoisonEffect(this, 8, 16);
                        addStatusEffect(effect);
                        break;
                    }
                    case 2: {
                        if (element == 1) {
                            // Element 1 is spared by type 2 hazards, in the same way element 4 is
                            // spared by type 0.
                            continue;
                        }
                        Combat.applyHit(this, hazard, MathUtil.nextIntInRange(8, 16));
                    }
                }
            }
        }
    }

    public void clearTemporaryFlags() {
        // These are the same bits isImmobile tests, so clearing them makes isImmobile false until
        // they are set again.
        flags &= ~0x600000L;
    }

    public void clearStatusEffects() {
        Iterator<StatusEffect> it = statusEffects.iterator();
        while (it.hasNext()) {
            StatusEffect effect = it.next();
            // Each effect is told to undo itself before it leaves the list; the index is then
            // reset to -1 directly rather than through advanceStatusCycle.
            effect.remove();
            it.remove();
        }
        clearTemporaryFlags();
        statusCycleIndex = -1;
    }

    public void removeStatusEffect(int effectType) {
        Iterator<StatusEffect> it = statusEffects.iterator();
        while (it.hasNext()) {
            StatusEffect effect = it.next();
            // Only the first effect with a matching type is removed. The cycle is advanced even
            // when nothing matched.
            if (effectType == effect.type) {
                effect.remove();
                it.remove();
                break;
            }
        }
        advanceStatusCycle();
    }

    public void setGrabbedBy(String grabbedBy) {
        this.grabbedBy = grabbedBy;
        // Clearing the grab removes the type 23 effect. Setting a non-null value adds a
        // HoverEffect, and a second grab does not stack because duplicate types are ignored.
        if (grabbedBy == null) {
            removeStatusEffect(23);
        } else {
            addStatusEffect(new HoverEffect(this));
        }
    }

    public boolean isImmobile() {
        return (flags & 0x600000L) != 0;
    }

    public boolean hasPendingActions() {
        return !pendingActions.isEmpty();
    }

    public boolean hasStatusEffect(int type) {
        for (StatusEffect effect : statusEffects) {
            if (type == effect.type) {
                return true;
            }
        }
        return false;
    }

    public void addStatusEffect(StatusEffect effect) {
        // some effects are refused depending on the creature's flags or sub type
        boolean bail = effect.type == 3 && (flags & 0x20001000L) != 0;
        if (effect.type == 6 && (flags & 0x20002000L) != 0) {
            bail = true;
        }
        if (effect.type == 7 && (flags & 0x20004000L) != 0) {
            bail = true;
        }
        if (effect.type == 8 && (flags & 0x20000800L) != 0) {
            bail = true;
        }
        if (effect.type == 14 && (flags & 0x20008000L) != 0) {
            bail = true;
        }
        if (effect.type == 18 && (flags & 0x220100000L) != 0) {
            bail = true;
        }
        if (effect.type == 20 && (flags & 0x21000000L) != 0) {
            bail = true;
        }
        if (effect.type == 13 && (flags & 0x30000000L) != 0) {
            bail = true;
        }
        if (effect.type == 25 && (flags & 0x80020000000L) != 0) {
            bail = true;
        }
        if (effect.type == 32 && (flags & 0x100020000000L) != 0) {
            bail = true;
        }
        // Sub type 2 refuses type 30 and accepts type 27; every other sub type does the reverse.
        if (effect.type == 30 && subType == 2) {
            bail = true;
        }
        if (effect.type == 27 && subType != 2) {
            bail = true;
        }
        if (bail) {
            return;
        }

        // A second effect of a type already present is discarded without apply being called, so
        // the existing one keeps its timer.
        for (StatusEffect se : statusEffects) {
            if (se.type == effect.type) {
                return;
            }
        }
        statusEffects.add(effect);
        effect.apply();
        advanceStatusCycle();
    }

    public void advanceStatusCycle() {
        if (statusEffects.isEmpty()) {
            statusCycleIndex = -1;
            return;
        }
        // At most one full lap of the list is made, wrapping at the end. Example: from -1 with
        // only bit 16 set, the index tries 0 (bit 2) and 1 (bit 8), then stops at 2.
        for (int i = 0; i < statusFlags.size(); i++) {
            statusCycleIndex++;
            if (statusCycleIndex >= statusFlags.size()) {
                statusCycleIndex = 0;
            }
            long flag = statusFlags.get(statusCycleIndex);
            if ((flags & flag) != 0) {
                return;
            }
        }
        statusCycleIndex = -1;
    }

    @Override
    public void markTurnDone() {
        if (hp <= 0) return;
        super.markTurnDone();
        currentAction = null;

        Iterator<StatusEffect> it = statusEffects.iterator();
        while (it.hasNext()) {
            StatusEffect effect = it.next();
            effect.tick();

            // If the tick killed the creature, the remaining effects are left unticked and the
            // effect that killed it goes to onStatusEffectRemoved.
            if (hp <= 0) {
                onStatusEffectRemoved(effect);
                return;
            }

            // An expired effect is removed through the iterator, so the loop goes on safely with
            // the next one.
            if (effect.timer <= 0) {
                effect.remove();
                it.remove();
                advanceStatusCycle();
            }
        }
        // A floor change releases any grab before hazards on the current position are applied.
        if (context.getDungeonManager().isFloorChanging()) {
            setGrabbedBy(null);
        }
        updateGrabs();
    }

    @Override
    public void clearTurnDone() {
        turnDone = false;
        currentAction = null;
    }

    @Override
    public void onTurnStart() {
        // A new turn drops the leader and every status effect.
        leader = null;
        clearStatusEffects();
    }

    @Override
    public void endTurn(boolean cooldown) {
        // The stairs cooldown is only set when cooldown is requested and the creature is enabled.
        if (cooldown && enabled) {
            context.getDungeonManager().setStairsCooldown(15);
        }
        turnDone = true;
    }

    public String getGrabbedBy() {
        return grabbedBy;
    }

    protected void chooseWanderTarget(boolean ignorePlayer) {
        List<Entity> candidates = new ArrayList<>();

        if (ignorePlayer) {
            for (Entity e : context.getDungeonManager().getEntities()) {
                if (e.type == 33) {
                    // The distance is divided by 48 and truncated, so the 8 to 30 range is in
                    // whole 48-unit steps.
                    int dist = (int) (MathUtil.entityDistance(this, e) / 48.0);

                    if (dist >= 8 && dist <= 30) {
                        candidates.add(e);
                    }
                }
            }
            // Shuffling and then taking the first entry picks a random candidate. With
            // ignorePlayer false the list stays empty and the fallback below is used.
            MathUtil.shuffleList(candidates);
        }

        if (!candidates.isEmpty()) {
            Entity e = candidates.get(0);
            targetX = e.posX;
            targetY = e.posY;
        } else {
            // The offset is a multiple of 48 taken from nextIntBelow(5), and its sign comes from
            // nextIntBelow(2). Example: draws of 3 and then 0 give x = -144.
            int x = MathUtil.nextIntBelow(5) * 48;
            if (MathUtil.nextIntBelow(2) == 0) {
                x *= -1;
            }
            int y = MathUtil.nextIntBelow(5) * 48;
            if (MathUtil.nextIntBelow(2) == 0) {
                y *= -1;
            }
            targetX = posX + x;
            targetY = posY + y;
        }
    }

    @Override
    public String toSaveString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toSaveString());
        sb.append(XmlUtil.longElement(subType, "sub_type"));
        sb.append(XmlUtil.longElement(hit, "hit"));
        sb.append(XmlUtil.longElement(dodge, "dodge"));
        sb.append(XmlUtil.longElement(armourClass, "armour_class"));
        sb.append(XmlUtil.longElement(hp, "hp"));
        sb.append(XmlUtil.longElement(maxHp, "max_hp"));
        sb.append(XmlUtil.longElement(mp, "mp"));
        sb.append(XmlUtil.longElement(maxMp, "max_mp"));
        sb.append(XmlUtil.longElement(experience, "xp"));
        sb.append(XmlUtil.longElement(magicalResistance, "magical_resistance"));

        // Null strings are left out. The XML constructor maps empty text back to null, so both
        // round-trip as null.
        if (dieSound != null) {
            sb.append(XmlUtil.element(dieSound, "die_sound"));
        }

        if (grabbedBy != null) {
            sb.append(XmlUtil.element(grabbedBy, "grabbed_by"));
        }

        sb.append("<status_effects>");
        for (StatusEffect effect : statusEffects) {
            sb.append(effect.toXml());
        }
        sb.append("</status_effects>");

        sb.append("<stolen_items>");
        for (Item item : stolenItems) {
            sb.append(item.toSaveString());
        }
        sb.append("</stolen_items>");

        return sb.toString();
    }

    protected Creature(Element xml, ServiceLocator locator) {
        super(xml, locator);
        subType = XmlUtil.getInt("sub_type", xml);
        hp = XmlUtil.getInt("hp", xml);
        maxHp = XmlUtil.getInt("max_hp", xml);
        mp = XmlUtil.getInt("mp", xml);
        maxMp = XmlUtil.getInt("max_mp", xml);
        experience = XmlUtil.getInt("xp", xml);
        hit = XmlUtil.getInt("hit", xml);
        dodge = XmlUtil.getInt("dodge", xml);
        armourClass = XmlUtil.getInt("armour_class", xml);
        grabbedBy = XmlUtil.getText("grabbed_by", xml);
        dieSound = XmlUtil.getText("die_sound", xml);
        magicalResistance = XmlUtil.getInt("magical_resistance", xml);

        if (grabbedBy.length() == 0) {
            grabbedBy = null;
        }
        if (dieSound.length() == 0) {
            dieSound = null;
        }
        // A saved maximum of 0 falls back to the current value. Example: hp 20 with max_hp 0 gives
        // maxHp 20, and the same holds for mp.
        if (maxHp == 0) {
            maxHp = hp;
        }
        if (maxMp == 0) {
            maxMp = mp;
        }

        Element statusEl = XmlUtil.getChild("status_effects", xml);
        if (statusEl != null) {
            // Effects are rebuilt with this creature as their owner. When the element is absent,
            // the list starts empty.
            statusEffects = StatusEffect.load(statusEl, this);
        } else {
            statusEffects = new ArrayList<>();
        }

        EntityFactory loader = locator.getEntityFactory();
        stolenItems = new ArrayList<>();

        Element stolenItemsEl = XmlUtil.getChild("stolen_items", xml);
        if (stolenItemsEl != null) {
            for (Element item : XmlUtil.childElements(stolenItemsEl)) {
                // Each child element is built by the entity factory and cast to Item.
                stolenItems.add((Item) loader.createEntity(item));
            }
        }
        statusCycleIndex = -1;
        pendingActions = new ArrayList<>();
    }
}
