/*
 * Summons monsters, with the kind of summoning chosen in onImpact from customValue and carried out
 * by isReady. The default mode plays a decoration, waits, then spawns one to three monsters drawn
 * from a depth range at the caster's position, 30 calls apart. The other modes summon in a single
 * call: a phantom minion scaled by the caster's level, a minion copying the caster's combat stats,
 * or a monster raised from a grave on the target tile. summonMinion and summonSpecial each pick a
 * random template by a fixed minDepth marker, place it on the target tile and strip its experience
 * and items.
 */
package spells;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import game.effect.LevitationEffect;
import game.effect.PhantomEffect;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.entity.Monster;
import game.item.Weapon;
import app.entities.Grave;
import spell.Spell;
import app.pathing.Localizer;
import app.pathing.MathUtil;

public class TeleportSpell extends Spell
{
    /**
     * Monsters the default mode still has to summon; set between 1 and 3 by onImpact.
     */
    private int remaining;
    /**
     * Calls left before the next summon in phase 2: 60 before the first, 30 between later ones.
     */
    private int countdown;
    /**
     * Decoration from phase 0, polled in phase 1.
     */
    private game.render.Entity wait;
    
    public TeleportSpell(final Element element, final Localizer context) {
        super(element, context);
    }
    
    /**
     * With caster true the monster is registered through the factory and gets a PhantomEffect;
     * with false it is added to the dungeon directly, without that effect.
     */
    private Monster summonMinion(final boolean caster) {
        final EntityFactory factory = this.game.context.getEntityFactory();
        final List<Monster> list = new ArrayList<Monster>();
        for (final Monster m : factory.getMonsters()) {
            // Only templates whose minDepth is -3 are candidates.
            if (m.minDepth == -3) {
                list.add(m);
            }
        }
        final Monster monster = (Monster) factory.instantiate(list.get(MathUtil.nextIntBelow(list.size())));
        monster.posX = this.tileX;
        monster.posY = this.tileY;
        if (caster) {
            factory.spawnEntity(monster);
            monster.addStatusEffect(new PhantomEffect(monster));
        }
        else {
            this.game.context.getDungeonManager().addNewEntity(monster);
        }
        monster.targetX = monster.posX;
        monster.targetY = monster.posY;
        Spell.spawnSparks(monster);
        // Every minion levitates with state 3, earns no experience and carries no items, whatever
        // its template held.
        monster.addStatusEffect(new LevitationEffect(monster));
        monster.state = 3;
        monster.experience = 0;
        monster.items.clear();
        this.game.context.getSoundPlayer().play("sound/172207__marlowtone__teleport.ogg");
        return monster;
    }
    
    private Monster summonSpecial() {
        final EntityFactory factory = this.game.context.getEntityFactory();
        final List<Monster> list = new ArrayList<Monster>();
        for (final Monster m : factory.getMonsters()) {
            // Only templates whose minDepth is -4 are candidates.
            if (m.minDepth == -4) {
                list.add(m);
            }
        }
        // A roll below 85 makes the monster levitate with state 3; otherwise it gets state 1.
        final boolean floating = MathUtil.nextIntBelow(100) < 85;
        final Monster monster = (Monster) factory.instantiate(list.get(MathUtil.nextIntBelow(list.size())));
        monster.posX = this.tileX;
        monster.posY = this.tileY;
        factory.spawnEntity(monster);
        monster.targetX = monster.posX;
        monster.targetY = monster.posY;
        Spell.spawnSparks(monster);
        if (floating) {
            monster.addStatusEffect(new LevitationEffect(monster));
            monster.state = 3;
        }
        else {
            monster.state = 1;
        }
        monster.experience = 0;
        monster.items.clear();
        this.game.context.getSoundPlayer().play("sound/172207__marlowtone__teleport.ogg");
        return monster;
    }
    
    @Override
    public void onImpact() {
        // customValue 1, 2 and 3 map to phases 3, 4 and 5; isReady has no case 4, so customValue 2
        // runs its default branch, the grave raise.
        switch (this.customValue) {
            case 1: {
                this.baseY = 3;
                break;
            }
            case 2: {
                this.baseY = 4;
                break;
            }
            case 3: {
                this.baseY = 5;
                break;
            }
            default: {
                this.baseY = 0;
                break;
            }
        }
        // Only the default mode uses this count.
        this.remaining = MathUtil.nextIntInRange(1, 3);
    }
    
    @Override
    public boolean isReady() {
        switch (this.baseY) {
            case 0: {
                this.wait = this.createDecorations();
                this.baseY = 1;
                break;
            }
            case 1: {
                if (!this.wait.alive) {
                    this.wait = null;
                    this.baseY = 2;
                    // Phase 2 begins with a 60-call wait.
                    this.countdown = 60;
                    break;
                }
                break;
            }
            case 2: {
                if (--this.countdown <= 0) {
                    final EntityFactory factory = this.game.context.getEntityFactory();
                    final List<Monster> list = new ArrayList<Monster>();
                    // Both bounds at -1 select templates of subType 3 with minDepth at least 50;
                    // otherwise minDepth must lie between minValue and maxValue inclusive.
                    if (this.minValue == -1 && this.maxValue == -1) {
                        for (final Monster m : factory.getMonsters()) {
                            if (m.subType == 3 && m.minDepth >= 50) {
                                list.add(m);
                            }
                        }
                    }
                    else {
                        for (final Monster m : factory.getMonsters()) {
                            if (m.minDepth >= this.minValue && m.minDepth <= this.maxValue) {
                                list.add(m);
                            }
                        }
                    }
                    // With minValue -1 the monster always counts as floating; otherwise a roll
                    // below 85 decides.
                    final boolean floating = this.minValue == -1 || MathUtil.nextIntBelow(100) < 85;
                    Monster template = list.get(MathUtil.nextIntBelow(list.size()));
                    // Templates of subType 999, unique ones, and those failing the rarity roll are
                    // redrawn from the same list until one passes all three tests.
                    while (template.subType == 999 || template.unique || MathUtil.nextIntBelow(3) + 1 < template.rarity) {
                        template = list.get(MathUtil.nextIntBelow(list.size()));
                    }
                    final Monster monster = (Monster) factory.instantiate(template);
                    // The summoned monster appears on the caster's tile, not on the target tile.
                    monster.posX = this.game.posX;
                    monster.posY = this.game.posY;
                    factory.spawnEntity(monster);
                    monster.targetX = monster.posX;
                    monster.targetY = monster.posY;
                    Spell.spawnSparks(monster);
                    // For a caster of type 0 or with the tested flag bit set, floating means
                    // levitation with state 3; for other casters the case is reversed. A monster
                    // that does not levitate follows the caster's leader with state 2 when there
                    // is one, and otherwise gets state 1.
                    if (this.game.type == 0 || (this.game.flags & 0x8000000L) != 0x0L) {
                        if (floating) {
                            monster.addStatusEffect(new LevitationEffect(monster));
                            monster.state = 3;
                        }
                        else if (this.game.leader != null) {
                            monster.leader = this.game.leader;
                            monster.state = 2;
                        }
                        else {
                            monster.state = 1;
                        }
                    }
                    else {
                        if (!floating) {
                            monster.addStatusEffect(new LevitationEffect(monster));
                            monster.state = 3;
                        }
                        else if (this.game.leader != null) {
                            monster.leader = this.game.leader;
                            monster.state = 2;
                        }
                        else {
                            monster.state = 1;
                        }
                    }
                    monster.experience = 0;
                    monster.items.clear();
                    // The spell ends right after the last summon; otherwise it waits 30 calls and
                    // plays the teleport sound before the next one.
                    if (--this.remaining <= 0) {
                        return true;
                    }
                    this.countdown = 30;
                    this.game.context.getSoundPlayer().play("sound/172207__marlowtone__teleport.ogg");
                    break;
                }
                break;
            }
            case 3: {
                final int level = this.game.level;
                final Monster monster2 = this.summonMinion(true);
                // Stats are multiplied by the caster's level: at level 3, hp, hit, dodge, armour
                // class and each melee weapon's damage range triple.
                monster2.hp *= level;
                monster2.hit *= level;
                monster2.dodge *= level;
                monster2.mapTile.armourClass *= level;
                for (final Weapon weapon : monster2.meleeWeapons) {
                    final Weapon weapon2 = weapon;
                    weapon2.minDamage *= level;
                    final Weapon weapon3 = weapon;
                    weapon3.maxDamage *= level;
                }
                return true;
            }
            case 5: {
                // the summoned copy takes over the caster's combat stats
                final Monster monster2 = this.summonMinion(false);
                // Stats are copied only when the caster's type is 1, which the cast to Monster
                // relies on; the copy starts at the caster's maxHp, and the first melee weapon's
                // damage range goes to every weapon of the copy.
                if (this.game.type == 1) {
                    final Monster source = (Monster)this.game;
                    monster2.hp = source.maxHp;
                    monster2.hit = source.hit;
                    monster2.dodge = source.dodge;
                    monster2.mapTile.armourClass = source.mapTile.armourClass;
                    if (!source.meleeWeapons.isEmpty()) {
                        final Weapon template2 = source.meleeWeapons.get(0);
                        for (final Weapon weapon4 : monster2.meleeWeapons) {
                            weapon4.minDamage = template2.minDamage;
                            weapon4.maxDamage = template2.maxDamage;
                        }
                    }
                }
                return true;
            }
            default: {
                // raise a monster from the grave on the target tile
                for (final Entity entity : this.game.context.getDungeonManager().getEntities()) {
                    // Only the first active entity of type 9 on the target tile is used; finding
                    // none still ends the spell.
                    if (entity.active && entity.posX == this.tileX && entity.posY == this.tileY && entity.type == 9) {
                        final Grave grave = (Grave)entity;
                        // A player grave is not raised and shows a miss instead.
                        if (grave.playerGrave) {
                            this.game.context.getMessageRenderer().showFloatingText("miss", entity);
                            break;
                        }
                        // Three quarters of the caster's level, truncated and at least 1: level 5
                        // gives 3, and level 1 gives 0, which is raised to 1.
                        int multiplier = (int)(this.game.level * 0.75);
                        if (multiplier < 1) {
                            multiplier = 1;
                        }
                        final Monster monster3 = this.summonSpecial();
                        monster3.hp *= multiplier;
                        monster3.hit *= multiplier;
                        monster3.dodge *= multiplier;
                        monster3.mapTile.armourClass *= multiplier;
                        for (final Weapon weapon5 : monster3.meleeWeapons) {
                            weapon5.minDamage *= multiplier;
                            weapon5.maxDamage *= multiplier;
                        }
                        // The grave is deactivated once its monster is raised.
                        grave.active = false;
                        break;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
