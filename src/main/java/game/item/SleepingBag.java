/*
 * Sleeping bag item with fixed localized texts. Using it puts the player into resting, ends the
 * turn and passes one time step, and it saves as a sleeping_bag element.
 */
package game.item;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Player2;

public class SleepingBag extends Item {
    public SleepingBag(ServiceLocator serviceLocator) {
        super("sleeping_bag", serviceLocator);

        Localizer inputState = serviceLocator.getLocalizer();
        type = 18;
        flags |= 1;
        quantity = 1;
        name = inputState.translate("a sleeping bag");
        title = inputState.translate("Sleeping bag");
        description = inputState.translate("Recovers health and mana");
        identified = true;
        weight = 1.0;
    }

    public void act() {}

    public String toSaveString() {
        StringBuilder string = new StringBuilder();
        string.append("<sleeping_bag>");
        string.append(super.toSaveString());
        
        string.append("</sleeping_bag>");
        return string.toString();
    }

    public boolean use() {
        DungeonManager input = context.getDungeonManager();
        Player2 player = input.getPlayer();
        // Resting is set before the turn ends, and endTurn gets false here, whereas Potion passes
        // true. Time passes after the turn has ended.
        player.setResting(true);
        player.endTurn(false);
        input.getSession().passTime(1);

        return true;
    }
    
    public SleepingBag(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);
    }
}
