/*
 * Brings a unique monster against a type 0 creature. The level given to the constructor picks the
 * first unique monster of that level from the entity factory. onTurn warns the player when the
 * timer reads 100. remove brings that monster to the player, unless the player's hasDefeatedUnique
 * reports its name.
 */
package game.effect;

import game.entity.Creature;
import game.entity.Entity;
import game.entity.EntityFactory;
import game.entity.Monster;
import game.entity.Player2;
import spell.Spell;

public class VengeanceEffect extends StatusEffect {
	
	public VengeanceEffect(Creature creature, int level) {
		this.creature = creature;
		type = 32;
		timer = 500;
		maxValue = level;
	}
	
	/**
	 * Scans getMonsters() in order and returns the first monster whose level equals maxValue and
	 * that has unique set, or null if none matches.
	 */
	private Monster findSourceMonster() {
		EntityFactory entityFactory = creature.context.getEntityFactory();
		
		for (Monster monster : entityFactory.getMonsters()) {
			if (monster.level == maxValue && monster.unique) {
				return monster;
			}
		}
		return null;
	}

	@Override
	public void apply() {
		
	}

	@Override
	public void onTurn() {
		// Fires only on the onTurn call where timer equals exactly 100, counting from the starting
		// 500.
		if (timer == 100 && creature.type == 0) {
			Monster monster = findSourceMonster();
			
			if (!((Player2) creature).hasDefeatedUnique(monster.name)) {
				creature.context.getMessageBox().show("You feel something approaching...", true);
			}
		}
	}

	@Override
	public void remove() {
		Entity entity = findSourceMonster();
		
		if (creature.type == 0 && !((Player2) creature).hasDefeatedUnique(entity.name)) {
			Monster monster = null;
			
			// A type 1 entity already in the dungeon with the same level and name is reused. A new
			// copy is spawned only if none is found.
			for (Entity iterator : creature.context.getDungeon().getEntities()) {
				if (iterator.type == 1 && iterator.level == entity.level && iterator.name.equals(entity.name)) {
					monster = (Monster) iterator;
					break;
				}
			}
			
			if (monster == null) {
				EntityFactory entityFactory = creature.context.getEntityFactory();
				
				// The fresh copy is placed on the creature's own position before it is spawned.
				monster = (Monster) entityFactory.copyEntity(entity);
				monster.posX = creature.posX;
				monster.posY = creature.posY;
				entityFactory.spawnEntity(monster);
			}
			
			// Setting the target to the monster's own position and the leader to the creature
			// applies to both a reused and a new monster.
			monster.targetX = monster.posX;
			monster.targetY = monster.posY;
			monster.leader = creature;
			
			Spell.spawnSparks(monster);
			((Player2) creature).context.getMessageBox().show("Vengeance is here", true);
		}
		creature = null;
	}
	
}
