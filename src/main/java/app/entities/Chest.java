/*
 * A treasure chest whose contents are rolled when it is built and stored as item strings.
 * onInteract lets the player open it, spending one inventory item of type 11 if it is locked, and
 * dropItems deactivates the chest and spawns each stored item on its tile. toSaveString and the
 * Element constructor write and read the locked flag and the item list, so a reloaded chest drops
 * the same items.
 */
package app.entities;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import app.pathing.MathUtil;
import app.pathing.XmlUtil;
import dialog.MessageBox;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.item.ItemFactory;

public class Chest extends Entity {
	private final List<String> items;
	private final boolean locked;
	
	public Chest(ServiceLocator context) {
		super("chest", context);
		type = 5;
		level = context.getDungeon().getDepth();
		items = new ArrayList<>();
		// nextIntBelow(6) is 0 for one value in six, so about one chest in six is locked.
		locked = MathUtil.nextIntBelow(6) == 0;
		// Locked chests hold 1 to 3 entries and open ones 1 to 5; for example, a roll of 2 on a
		// locked chest gives 3 entries.
		int count = MathUtil.nextIntBelow(locked ? 3 : 5) + 1;
		
		for (int i = 0; i < count; i += 1) {
			items.add(locked ? ItemFactory.randomItemCategory() : ItemFactory.randomItemKind(level));
		}
		
		name = context.getLocalizer().translate(locked ? "a locked chest" : "a chest");
		setAnimation(locked ? "locked" : "default");
	}

	@Override
	public void act() {}
	
	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<chest>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append(XmlUtil.booleanElement(locked, "locked"));
		stringBuilder.append("<items>");

		for (String item : items) {
			stringBuilder.append(XmlUtil.element(item, "item"));
		}

		stringBuilder.append("</items>");
		stringBuilder.append("</chest>");
		return stringBuilder.toString();
	}

	@Override
	public void onInteract(Entity other) {
		// only the player can open the chest
		if (other.type != 0 || (flags & 0x80L) != 0 || (other.flags & 0x200000208L) != 0) {
			return;
		}
		
		MessageBox messageBox = context.getMessageBox();
		
		// A locked chest uses up one type 11 item when it opens; without one it stays closed and
		// drops nothing.
		if (locked && context.getInventory().removeFirstOfType(11, 1) == null) {
			messageBox.show("This chest is locked", true);
			return;
		}
		
		context.getSoundManager().playSound("sound/55773__sergenious__rrr.ogg");
		messageBox.show("You open the chest", true);
		dropItems();
	}
	
	public void dropItems() {
		// The chest is deactivated before its items are spawned, so it is gone once they appear on
		// its tile.
		active = false;
		EntityFactory entityFactory = context.getEntityFactory();

		for (String item : items) {
            Entity entity = ItemFactory.makeItemOfType(item, level, context);
			entity.posX = posX;
			entity.posY = posY;
			entityFactory.spawnEntity(entity);
		}
	}

	public Chest(Element element, ServiceLocator context) {
		super(element, context);
		locked = XmlUtil.getBoolean("locked", element);
		items = new ArrayList<>(XmlUtil.getStringList("item", element));
		setAnimation(locked ? "locked" : "default");
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
}
