/*
 * Gems can only be built from save XML. They do nothing when acted on or used, and save Item's
 * fields inside a gem tag.
 */
package game.item;

import game.assets.ServiceLocator;
import org.w3c.dom.Element;

public class Gem extends Item {
    @Override
    public void act() {

    }

    @Override
    public boolean use() {
        return false;
    }

    @Override
    public String toSaveString() {
        return "<gem>" + super.toSaveString() + "</gem>";
    }

    public Gem(Element e, ServiceLocator context) {
        super(e, context);
    }
}
