/*
 * Defines a placeable home item whose localized name, title and description are set by the
 * name-based constructor. Using it does nothing, and it saves as a shop_bed element wrapped around
 * the base item's data.
 */
package game.item;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import game.assets.ServiceLocator;

public class Bed extends Item {

    public Bed(ServiceLocator serviceLocator) {
        super("bed", serviceLocator);

        Localizer inputState = serviceLocator.getLocalizer();
        name = inputState.translate("bed");
        title = inputState.translate("A bed for your home");
        description = inputState.translate("Allows you to rest, even while diseased");
        type = 36;
    }
    
    @Override
    public void act() {}

    public String toSaveString() {
        StringBuilder string = new StringBuilder();
        string.append("<shop_bed>");
        string.append(super.toSaveString());

        string.append("</shop_bed>");
        return string.toString();
    }
    
    @Override
    public boolean use() {
        // Returning false reports the bed as not usable from the inventory.
        return false;
    }

    public Bed(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);
    }    
}
