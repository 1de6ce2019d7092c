package game.item;

import java.util.HashSet;

import app.game.GameState;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;
import org.w3c.dom.Element;
import spell.Spell;

import static app.pathing.XmlUtil.element;
import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.getText;
import static app.pathing.XmlUtil.longElement;

/**
 * A charged staff that casts a named spell. quantity counts the remaining charges, and maxCharges
 * records the count it was created with. Using it identifies it on first use, refuses when empty,
 * spends a charge, and starts the player casting the staff's spell when the session score is 2.
 * Spell, maximum charges and colour are saved in a staff tag, and the colour also selects the
 * animation on reload.
 */
public class Staff extends ProjectileWeapon {
    public String staffSpell;
    public int maxCharges;
    public String staffColour;

    public Staff(String staffSpell, int quantity, ServiceLocator context) {
        super("staff", "", "", -1, false, context);
        type = 17;
        weight = 1;
        this.staffSpell = staffSpell;
        this.quantity = quantity;
        // Starts full: a staff created with 5 charges has quantity 5 and maxCharges 5.
        maxCharges = quantity;
        availableToTypes = new HashSet<>();
        availableToTypes.add(2);
        availableToTypes.add(3);
        availableToTypes.add(8);
    }

    @Override
    public void act() {

    }

    @Override
    public boolean use() {
        // Identification runs before the charge check, so even an empty staff is described by
        // ItemFactory on its first use.
        if (!identified) {
            identified = true;
            ItemFactory.describeStaff(this);
        }
        if (quantity <= 0) {
            context.getHud()
                    .showMessage("Out of charges!", true);
            return false;
        }
        // The charge is spent before the score check, so it is used up even when no cast starts;
        // the method still returns true.
        --quantity;
        DungeonManager dungeon = context.getDungeon();
        GameState session = dungeon.getSession();
        if (session.getScore() == 2) {
            context.getHud().dismiss();
            Player2 p = dungeon.getPlayer();
            Spell s = context.getSpellBook()
                    .getSpell(staffSpell);
            session.setScore(1);
            // The spell is attached to the player before beginCast receives it.
            s.attach(p);
            p.beginCast(s);
        }
        return true;
    }

    @Override
    public String toSaveString() {
        return "<staff>" + super.toSaveString() +
                element(staffSpell, "staff_spell") +
                longElement(maxCharges, "max_charges") +
                element(staffColour, "staff_colour") +
                "</staff>";
    }

    public Staff(Element e, ServiceLocator context) {
        super(e, context);
        staffSpell = getText("staff_spell", e);
        maxCharges = getInt("max_charges", e);
        staffColour = getText("staff_colour", e);
        // staffColour doubles as the animation name; the String constructor leaves it unset.
        setAnimation(staffColour);
    }
}
