package game.spell;

import org.w3c.dom.Element;

import app.pathing.Localizer;
import app.pathing.MathUtil;
import dungeon.DungeonManager;
import dungeon.TileMap;
import game.entity.EntityFactory;
import spell.Spell;

/**
 * Spell type 3: moves the caster to a free floor tile. With area 0 the tile may be anywhere on the
 * floor ("teleport"); otherwise it lies within area tiles of the caster ("blink"). When no free
 * tile turns up the caster stays where it is.
 */
public class TeleportAction extends Spell {
	public TeleportAction(Element element, Localizer localizer) {
		super(element, localizer);
	}

	@Override
	public void onImpact() {
		DungeonManager dungeon = game.context.getDungeonManager();
		EntityFactory factory = game.context.getEntityFactory();
		int startX = game.posX;
		int startY = game.posY;
		spawnSparks(game);
		for (int tries = 0; tries < 200; tries++) {
			if (area == 0) {
				game.posX = MathUtil.nextIntBelow(TileMap.SIZE) * 48;
				game.posY = MathUtil.nextIntBelow(TileMap.SIZE) * 48;
			} else {
				game.posX = startX + MathUtil.nextIntInRange(-area, area) * 48;
				game.posY = startY + MathUtil.nextIntInRange(-area, area) * 48;
			}
			if ((game.posX != startX || game.posY != startY) && factory.isSpotFree(game)) {
				game.targetX = game.posX;
				game.targetY = game.posY;
				spawnSparks(game);
				game.context.getSoundManager().playSoundEffect("sound/172207__marlowtone__teleport.ogg");
				if (game.type == 0) {
					dungeon.getMap().updateView(game.posX, game.posY, dungeon.getChests());
					dungeon.centerCamera();
				}
				return;
			}
		}
		game.posX = startX;
		game.posY = startY;
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
