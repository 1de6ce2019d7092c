/*
 * Implements drinkable potions in small and large sizes, chosen by potionType. use() applies one
 * of fifteen effects to the player: adding a timed status effect, removing status effects, or
 * restoring health or mana. Large potions pass higher numbers. Every use then plays a gulp sound,
 * identifies the potion type for the player if needed, passes one time step and ends the player's
 * turn. onInteract reveals a potion's description when the interacting player has already
 * identified its type.
 */
package game.item;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import app.pathing.XmlUtil;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.effect.AccuracyBoostEffect;
import game.effect.AgilityBoostEffect;
import game.effect.ArmorBoostEffect;
import game.effect.ConfusionEffect;
import game.effect.HasteEffect;
import game.effect.InvisibilityEffect;
import game.effect.PoisonEffect;
import game.effect.RegenerationEffect;
import game.effect.SlowEffect;
import game.effect.StrengthBoostEffect;
import game.entity.Entity;
import game.entity.Player2;

public class Potion extends Item {
    /**
     * Set only by the XML constructor, where it also picks the sprite; the int constructor leaves
     * it unset.
     */
    public String colour;
    public int potionType;
    public boolean large;

    public Potion(int potionType, boolean large, ServiceLocator serviceLocator) {
        super("potion", serviceLocator);
        
        type = 12;
        flags |= 1;
        quantity = 1;
        this.potionType = potionType;
        // Large potions weigh 1.0 and small ones 0.5.
        weight = large ? 1.0 : 0.5;
        this.large = large;
    }

    public void act() {}

    public String toSaveString() {
        StringBuilder string = new StringBuilder();
        string.append("<potion>");
        string.append(super.toSaveString());
        
        string.append(XmlUtil.element(colour, "colour"));
        string.append(XmlUtil.longElement(potionType, "potion_type"));
        string.append(XmlUtil.booleanElement(large, "large"));

        string.append("</potion>");
        return string.toString();
    }

    public void onInteract(Entity entity) {
        // Only an entity of type 0 with none of the bits in the 0x200000208 mask set is checked;
        // it is then cast to Player2 for the identification lookup.
        if (entity.type == 0 && (entity.flags & 0x200000208L) == 0) {
            if (((Player2) entity).hasIdentifiedPotion(potionType)) {
                ItemFactory.describePotion(this);
                identified = true;
            }
        }

        super.onInteract(entity);
    }

    public boolean use() {
        DungeonManager input = context.getDungeonManager();
        Player2 player = input.getPlayer();
        MessageBox uiManager = context.getMessageBox();
        // The message box is reset before the effects, so only this use's messages show.
        uiManager.reset();
        
        switch (potionType) {
        // poisoning (weak or strong)
        case 0:
            // Each status-effect case passes a larger set of arguments for large potions, for
            // example 16 and 20 instead of 8 and 12.
            player.addStatusEffect(large ? new PoisonEffect(player, 8, 16) : new PoisonEffect(player, 1, 8));
            break;

        case 1:
            player.removeStatusEffect(8);
            break;

        // agility boost
        case 2:
            player.addStatusEffect(large ?
                new AgilityBoostEffect(player, 16, 20, 15) :
                new AgilityBoostEffect(player, 8, 12, 10));
            break;

        // armour boost
        case 3:
            player.addStatusEffect(large ?
                new ArmorBoostEffect(player, 16, 20, 60) :
                new ArmorBoostEffect(player, 8, 12, 40));
            break;

        // accuracy boost
        case 4:
            player.addStatusEffect(large ?
                new AccuracyBoostEffect(player, 16, 20, 15) :
                new AccuracyBoostEffect(player, 8, 12, 10));
            break;

        // confusion
        case 5:
            player.addStatusEffect(large ?
                new ConfusionEffect(player, 16, 20) :
                new ConfusionEffect(player, 8, 12));
            break;

        // slow
        case 6:
            player.addStatusEffect(large ?
                new SlowEffect(player, 16, 20) :
                new SlowEffect(player, 8, 12));
            break;

        // haste
        case 7:
            player.addStatusEffect(large ?
                new HasteEffect(player, 16, 20) :
                new HasteEffect(player, 8, 12));
            break;

        // heal
        case 8: {
            // Example: a small potion rolling 20 heals 20, or 5 when player flag bit 2 is set,
            // because the roll is quartered before it is added. The total is capped at maxHp, but
            // the shown gain is the amount before capping.
            int addHp = large ? MathUtil.nextIntInRange(40, 56) : MathUtil.nextIntInRange(16, 24);

            if ((player.flags & 2) != 0) {
                addHp /= 4;
            }

            player.hp += addHp;
            if (player.hp > player.maxHp) {
                player.hp = player.maxHp;
            }
            
            context.getMessageRenderer().showHealthGain(String.valueOf(addHp), player);

            break;
        }

        // heal magic
        case 9: {
            // Mana gain has no flag reduction and is capped at maxMp.
            int addMp = large ? MathUtil.nextIntInRange(40, 56) : MathUtil.nextIntInRange(16, 24);
            player.mp += addMp;
            if (player.mp > player.maxMp) {
                player.mp = player.maxMp;
            }
            
            context.getMessageRenderer().showManaGain(String.valueOf(addMp), player);

            break;
        }

        // invisibility
        case 10:
            player.addStatusEffect(large ? 
                new InvisibilityEffect(player, 16, 20) :
                new InvisibilityEffect(player, 8, 12));
            break;

        // extra healing
        case 11:
            // Extra healing removes six status effect ids, including 8 and 13, which types 1 and
            // 12 each remove on their own.
            player.removeStatusEffect(6);
            player.removeStatusEffect(15);
            player.removeStatusEffect(18);
            player.removeStatusEffect(8);
            player.removeStatusEffect(13);
            player.removeStatusEffect(16);

            // Large potions restore up to maxHp and maxMp, small ones half of each. Example: maxHp
            // 50 and hp 40 with a small potion give 40 plus 25, which is clamped to 50.
            player.hp += large ? player.maxHp : player.maxHp / 2;
            if (player.hp > player.maxHp) {
                player.hp = player.maxHp;
            }

            player.mp += large ? player.maxMp : player.maxMp / 2;
            if (player.mp > player.maxMp) {
                player.mp = player.maxMp;
            }

            break;

        case 12:
            player.removeStatusEffect(13);
            break;

        // regeneration
        case 13:
            player.addStatusEffect(large ?
                new RegenerationEffect(player, 16, 20) :
                new RegenerationEffect(player, 8, 12));
            break;

        // strength boost
        case 14:
            player.addStatusEffect(large ?
                new StrengthBoostEffect(player, 16, 20, 15) :
                new StrengthBoostEffect(player, 8, 12, 10));
            break;
        }

        context.getSoundManager().playSound("sound/56271__q-k__water-gulp.ogg");

        // Only drinking a type the player has not yet identified triggers identification and the
        // message. The message reads name after identifyItem has run.
        if (!player.hasIdentifiedPotion(potionType)) {
            ItemFactory.identifyItem(this, player);
            uiManager.show("This is {0}", false, name);
        }

        // An unknown potionType applies nothing but still reaches this step, so time passes and
        // the turn ends.
        input.getSession().passTime(1);
        player.endTurn(true);

        return true;
    }
    
    /**
     * Rebuilds a saved potion; large ones use the animation named LARGE_ followed by the colour.
     */
    public Potion(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);

        colour = XmlUtil.getText("colour", elem);
        potionType = XmlUtil.getInt("potion_type", elem);
        large = XmlUtil.getBoolean("large", elem);
        setAnimation(large ? "LARGE_" + colour : colour);
    }
}
