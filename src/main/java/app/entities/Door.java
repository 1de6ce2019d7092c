/*
 * A door that stops movers until it is opened. doorType is 0 for a locked door, 1 for a hidden
 * one, and 2 once reveal has turned a hidden door into a secret passage. onInteract opens a type 0
 * door by spending one type 11 inventory item and opens a type 2 door at once, in both cases by
 * deactivating it. Any mover without flag 0x2000000 that does not open the door has its direction
 * zeroed, so it stays put.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import dialog.MessageBox;
import game.assets.ServiceLocator;
import game.entity.Entity;

public class Door extends Entity {
	public int doorType;
	public boolean canBash;
	
	public Door(boolean hidden, ServiceLocator context) {
		super("door", context);
		type = 19;
		
		if (hidden) {
			name = "";
			doorType = 1;
		}
		else {
			name = context.getLocalizer().translate("a door");
			doorType = 0;
		}
		
		canBash = false;
	}

	@Override
	public void act() {}
	
	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<door>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append(XmlUtil.longElement(doorType, "door_type"));
		stringBuilder.append(XmlUtil.booleanElement(canBash, "can_bash"));
		stringBuilder.append("</door>");
		return stringBuilder.toString();
	}
	
	@Override
	public void onInteract(Entity other) {
		boolean resetdir = true;
		
		if ((other.flags & 0x2000000L) != 0) {
			resetdir = false;
		}
		else if (other.type == 0) {
			MessageBox messageBox = context.getMessageBox();
			
			switch (doorType) {
				case 0: {
					if (context.getInventory().removeFirstOfType(11, 1) != null) {
						context.getSoundManager().playSound("sound/131029__dymewiz__locking-a-door-02.ogg");
						messageBox.show("You unlock the door", true);
						resetdir = false;
						active = false;
					}
					else if (!canBash) {
						messageBox.show("This door is locked", true);
						canBash = true;
						context.getSettings().addHint("no_door_key", false);
					}
					
					break;
				}
				case 2: {
					context.getSoundManager().playSound("sound/243699__ertfelda__hidden-wall-opening.ogg");
					messageBox.show("You open the secret passage", true);
					resetdir = false;
					active = false;
					break;
				}
			}
		}
		
		if (resetdir) {
			other.dirX = 0;
			other.dirY = 0;
		}
	}
	
	/**
	 * Only a hidden door changes, so calling this on a revealed or ordinary door does nothing.
	 */
	public void reveal() {
		if (doorType == 1) {
            visible = true;
			doorType = 2;
			name = context.getLocalizer().translate("a secret passage");
			setAnimation("REVEAL");
		}
	}

	public Door(Element element, ServiceLocator context) {
		super(element, context);
		doorType = XmlUtil.getInt("door_type", element);
		canBash = XmlUtil.getBoolean("can_bash", element);
		
		if (doorType == 2) {
			setAnimation("REVEAL");
		}
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
}
