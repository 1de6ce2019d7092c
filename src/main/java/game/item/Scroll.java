/*
 * Implements a single-use spell scroll. use() identifies the scroll's spell for the player on
 * first use, then looks the spell up by name, passes one time step, attaches it to the player and
 * starts the cast. The spell name is the only state beyond the base item and is saved and reloaded
 * as spell_name.
 */
package game.item;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import dialog.MessageBox;
import game.assets.ServiceLocator;
import game.entity.Player2;
import spell.Spell;

public class Scroll extends Item {
    public String spellName;

    public Scroll(String spellName, ServiceLocator serviceLocator) {
        super("scroll", serviceLocator);
        
        type = 13;
        flags |= 1;
        quantity = 1;
        this.spellName = spellName;
        weight = 0.1;
    }

    public void act() {}

    public String toSaveString() {
        StringBuilder string = new StringBuilder();
        string.append("<scroll>");
        string.append(super.toSaveString());

        string.append(XmlUtil.element(spellName, "spell_name"));
        
        string.append("</scroll>");
        return string.toString();
    }
    
    public boolean use() {        
        Player2 player = context.getDungeonManager().getPlayer();
        MessageBox uiManager = context.getMessageBox();
        uiManager.reset();
        
        // Identification and its message happen only when the player does not yet know this spell
        // name.
        if (!player.hasIdentifiedScroll(spellName)) {
            player.identifyScroll(spellName);
            ItemFactory.describeScroll(this, true, player);
            uiManager.show("This is {0}", true, name);
        }

        Spell scrollSpell = context.getSpellBook().getSpell(spellName);

        context.getDungeonManager().getSession().passTime(1);
        // The spell is attached to the player before the cast begins.
        scrollSpell.attach(player);
        player.beginCast(scrollSpell);

        return true;
    }
    
    public Scroll(Element elem, ServiceLocator serviceLocator) {
        super(elem, serviceLocator);
        
        spellName = XmlUtil.getText("spell_name", elem);
    }
}
