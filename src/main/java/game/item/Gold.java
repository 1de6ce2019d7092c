/*
 * A gold pile credits its amount to the player's salvaged money or normal money when touched. It
 * then shows a message, deactivates itself, posts a gold event and plays a sound. The amount is
 * saved as a money element inside a gold tag and read back in the Element constructor.
 */
package game.item;

import java.text.MessageFormat;

import app.pathing.Localizer;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.Player2;
import org.w3c.dom.Element;

import static app.pathing.XmlUtil.getInt;
import static app.pathing.XmlUtil.longElement;

public class Gold extends Item {
    public int amount;
    /**
     * Selects addSalvagedMoney over addMoney in onInteract; toSaveString does not write it.
     */
    public boolean toPurse;

    public Gold(String propertyFileName, int amount, ServiceLocator context) {
        super(propertyFileName, context);
        Localizer englishLanguage = context.getLocalizer();
        this.amount = amount;
        // The # pattern prints the amount without grouping, so 1500 shows as 1500 gold rather than
        // 1,500 gold.
        name = MessageFormat.format(englishLanguage.translate("{0,number,#} gold"), this.amount);
        type = 6;
    }

    @Override
    public void act() {

    }

    @Override
    public boolean use() {
        return false;
    }

    @Override
    public String toSaveString() {
        return "<gold>" + super.toSaveString() + longElement(amount, "money") + "</gold>";
    }

    /**
     * Replaces Item.onInteract entirely, so gold goes to the player's money rather than into the
     * inventory.
     */
    @Override
    public void onInteract(Entity e) {
        // only the player picks gold up, and only while none of these flags are set
        if (e.type == 0) {
            // Uses the same type and flag test as Item.onInteract, so gold and other items are
            // collected under identical conditions.
            if ((e.flags & 0x200000208L) == 0) {
                Player2 p = (Player2) e;
                if (toPurse) {
                    p.addSalvagedMoney(amount);
                } else {
                    p.addMoney(amount);
                }
                context.getHud()
                        .showMessage("You pick up {0,number,#} gold", true, amount);
                active = false;
                context.getDungeon()
                        .getEventBus()
                        .post("gold", false);
                context.getSound()
                        .play("sound/163452__lemudcrab__money-pickup-2.ogg");
            }
        }
    }

    public Gold(Element e, ServiceLocator context) {
        super(e, context);
        amount = getInt("money", e);
    }
}
