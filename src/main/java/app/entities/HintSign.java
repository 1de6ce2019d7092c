/*
 * A sign that hands its hint text to the achievements as the pending hint when the player,
 * carrying none of the 0x200000208 flags, touches it.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import game.assets.ServiceLocator;
import game.entity.Entity;

public class HintSign extends Entity {
	public final String hint;

	public HintSign(String hint, ServiceLocator context) {
		super("hint_sign", context);
		this.hint = hint;
		type = 27;
		name = context.getLocalizer().translate("a hint sign");
	}

	@Override
	public void act() {}
	
	@Override
	public String toSaveString() {
		// Returns an empty string, so the sign adds nothing to the save text.
		StringBuilder stringBuilder = new StringBuilder();
		return stringBuilder.toString();
	}
	
	@Override
	public void onInteract(Entity other) {
		if (other.type != 0 || (other.flags & 0x200000208L) != 0) {
			return;
		}

		context.getDungeon().getAchievements().setPendingHint(hint);
	}

	public HintSign(Element element, ServiceLocator context) {
		super(element, context);
		hint = XmlUtil.getText("hint", element);
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
}
