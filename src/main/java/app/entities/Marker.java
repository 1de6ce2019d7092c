package app.entities;

import app.game.GameState;
import dungeon.DungeonManager;
import dungeon.TileMap;
import game.assets.ServiceLocator;
import game.entity.Entity;

/**
 * A town doorway (type 29). subType 0 to 6 are the shop buildings, numbered like the shop types
 * (0 weapons, 1 general, 2 temple, 3 magic, 4 auction house, 5 armour, 6 bounty house), 7 is the
 * door of the player's house and 8 the way out of it. The player bumping into one goes in: a shop
 * opens its screen, the house door moves the player inside and narrows the map to the house.
 * Markers are rebuilt with the town, so they write nothing into a save.
 */
public class Marker extends Entity {
	private static final String[] NAMES = { "the weapon shop", "the general store", "the temple",
			"the magic shop", "the auction house", "the armour shop", "the bounty house", "a house",
			"the front door" };

	public final int subType;

	public Marker(int subType, ServiceLocator context) {
		super("marker", context);
		this.subType = subType;
		type = 29;
		name = context.getLocalizer().translate(NAMES[subType]);
		title = name;
	}

	@Override
	public void act() {}

	@Override
	public boolean isTurnDone() {
		return true;
	}

	@Override
	public String toSaveString() {
		return "";
	}

	@Override
	public void onInteract(Entity other) {
		// only the player goes in, and not while confused, forced or raging
		if (other.type != 0 || (other.flags & 0x200000208L) != 0) {
			return;
		}
		// The player stays outside; the screen or the other side of the door takes over.
		other.dirX = 0;
		other.dirY = 0;
		DungeonManager dungeon = context.getDungeon();
		GameState state = context.getGameState();
		TileMap map = dungeon.getMap();
		switch (subType) {
			case 7: {
				if (!state.isHouseOwned()) {
					context.getMessageBox().show("The house is locked", true);
					return;
				}
				Marker inside = find(dungeon, 8);
				// The house is the 5 by 5 tile block whose bottom middle tile holds marker 8.
				map.setLeft(inside.posX - 2 * 48);
				map.setTop(inside.posY - 4 * 48);
				map.setRight(inside.posX + 3 * 48);
				map.setBottom(inside.posY + 48);
				other.posX = inside.posX;
				other.posY = inside.posY - 48;
				break;
			}
			case 8: {
				Marker outside = find(dungeon, 7);
				map.setLeft(map.getDefaultLeft());
				map.setTop(map.getDefaultTop());
				map.setRight(map.getDefaultRight());
				map.setBottom(map.getDefaultBottom());
				other.posX = outside.posX;
				other.posY = outside.posY + 48;
				break;
			}
			default:
				dungeon.selectShopById(subType);
				// 3 shop, 9 temple, 12 auction house, 13 bounty trade
				state.setScore(subType == 2 ? 9 : subType == 4 ? 12 : subType == 6 ? 13 : 3);
				break;
		}
	}

	private static Marker find(DungeonManager dungeon, int subType) {
		for (Entity e : dungeon.getEntities()) {
			if (e.type == 29 && ((Marker) e).subType == subType) {
				return (Marker) e;
			}
		}
		return null;
	}
}
