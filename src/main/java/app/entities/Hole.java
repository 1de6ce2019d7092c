/*
 * A pit trap that acts on every touch, with no sprung check. The player drops to the next floor,
 * or dies and gets a grave if that floor would lie past depth 50; any other creature has its hp
 * set to 0. In every case the creature is hidden.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.RandomText;
import app.pathing.XmlUtil;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.assets.ServiceLocator;
import game.entity.Creature;
import game.entity.Entity;
import game.entity.Player2;

public class Hole extends Trap {
	public Hole(int level, ServiceLocator context) {
		super("hole", context);
		this.level = level;
		trapType = 0;
		name = context.getLocalizer().translate("a hole");
	}
	
	@Override
	public boolean isTurnDone() {
		return true;
	}
	
	@Override
	public void onInteract(Entity other) {
		if (other.type != 0 && other.type != 1) {
			return;
		}
		
		Creature creature = (Creature)other;
        reveal();
		creature.takeTurn();
		MessageBox messageBox = context.getMessageBox();
		DungeonManager dungeonManager = context.getDungeon();
		
		if (creature.type == 0) {
			Player2 player = (Player2)creature;
			messageBox.show("You fall through a hole in the floor!", true);
			// At depth 49 this asks for floor 50; at depth 50 the next depth is 51, which takes
			// the fatal branch below.
			int nextDepth = dungeonManager.getDepth() + 1;
			
			// falling below the last floor is fatal
			if (nextDepth > 50) {
				player.hp = 0;
				player.timer = 15;
				player.setAnimation("dying");
				player.createGrave("They fell to their death");
			}
			else {
				dungeonManager.requestFloorChange(nextDepth, 1);
				dungeonManager.getSession().setLightTimed(true, false);
			}
		}
		else {
            messageBox.show("{0} falls through a hole in the floor!", true, RandomText.capitalize(creature.title));
			creature.hp = 0;
		}
		
		// The creature is hidden at once, so it is not drawn on the hole's tile after falling.
		creature.visible = false;
	}
	
	public Hole(Element element, ServiceLocator context) {
		super(element, context);
		trapType = XmlUtil.getInt("trap_type", element);
		sprung = XmlUtil.getBoolean("active", element);
		timer = XmlUtil.getInt("timer", element);
	}
}
