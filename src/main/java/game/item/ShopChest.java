/*
 * Storage chest item for the player's home, whose quantity is the number of items it holds. It
 * cannot be used and saves as a shop_chest element.
 */
package game.item;

import java.text.MessageFormat;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import game.assets.ServiceLocator;

public class ShopChest extends Item {

    public ShopChest(int quantity, ServiceLocator serviceLocator) {
        super("shop_chest", serviceLocator);

        Localizer inputState = serviceLocator.getLocalizer();
        name = inputState.translate("storage chest");
        title = inputState.translate("A storage chest for your home");
        // The # pattern prints the count without grouping, so a quantity of 1000 gives
        // "Permanently stores 1000 items".
        description = MessageFormat.format(inputState.translate("Permanently stores {0,number,#} items"), quantity);
        type = 31;
        this.quantity = quantity;
    }

    @Override
    public void act() {}

    public String toSaveString() {
        StringBuilder string = new StringBuilder();
        string.append("<shop_chest>");
        string.append(super.toSaveString());

        string.append("</shop_chest>");
        return string.toString();
    }
    
    @Override
    public boolean use() {
        return false;
    }

    public ShopChest(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);
    }    
}
