/*
 * A grave marker. When the player touches a grave flagged playerGrave, it spills the items in the
 * player's graveItems onto its tile, records the recovery, empties the list and is then passed to
 * onItemPickup. Any other grave can be looted only in a perma-death session and only when
 * pillagable. Both flags are saved and reloaded, and either one shows the player-grave animation.
 */
package app.entities;

import org.w3c.dom.Element;

import app.pathing.XmlUtil;
import app.game.GameState;
import game.assets.ServiceLocator;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.entity.Player2;
import game.item.Item;

public class Grave extends Entity {
	public boolean playerGrave;
	private boolean pillagable;

	public Grave(String id, String name, String description, boolean pillagable, ServiceLocator context) {
		super("grave", context);
		this.id = id;
		this.name = name;
		this.description = description;
        this.pillagable = pillagable;
		type = 9;

		if (pillagable) {
			setAnimation("PLAYER_GRAVE");
		}
	}
	
	@Override
	public void act() {}
	
	@Override
	public String toSaveString() {
		StringBuilder stringBuilder = new StringBuilder("<grave>");
		stringBuilder.append(super.toSaveString());
		stringBuilder.append(XmlUtil.booleanElement(playerGrave, "player_grave"));
		stringBuilder.append(XmlUtil.booleanElement(pillagable, "pillagable"));
		stringBuilder.append("</grave>");
		return stringBuilder.toString();
	}
	
	@Override
	public void onInteract(Entity other) {
		// only the player can use a grave
		if (other.type != 0 || (other.flags & 0x200000208L) != 0) {
			return;
		}

		Player2 player = (Player2) other;
		GameState session = context.getDungeon().getSession();

		if (playerGrave) {
			EntityFactory entityFactory = context.getEntityFactory();

			// The stat is recorded only when items come back, and clearing the list keeps a second
			// visit from spawning them again.
			if (!player.graveItems.isEmpty()) {
				for (Item item : player.graveItems) {
                    item.posX = posX;
					item.posY = posY;
					entityFactory.spawnEntity(item);
				}
				
				context.getDungeon().getStats().record("recover_grave");
				player.graveItems.clear();
			}

			player.onItemPickup(this);
		} else if (session.isPermaDeath()) {
			if (pillagable) {
				player.lootGrave(this);
			}
		}
	}

	/**
	 * Changes only pillagable and the animation; playerGrave keeps its value.
	 */
	public void setPlayerGrave(boolean pillagable) {
		this.pillagable = pillagable;

		if (pillagable) {
			setAnimation("PLAYER_GRAVE");
		}
		else {
			setAnimation("default");
		}
	}

	public Grave(Element element, ServiceLocator context) {
		super(element, context);
		playerGrave = XmlUtil.getBoolean("player_grave", element);
		this.pillagable = XmlUtil.getBoolean("pillagable", element);

		if (playerGrave || pillagable) {
			setAnimation("PLAYER_GRAVE");
		}
	}

	@Override
	public boolean isTurnDone() {
		return true;
	}
}
