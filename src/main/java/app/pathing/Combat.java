/*
 * Resolves combat between creatures: melee attacks with one or two weapons, projectile hits and
 * damage from environmental hazards. attack calls resolveStrike once per weapon, sums the results,
 * applies the damage once and then calls applyStatusEffects for the main weapon's on-hit effects.
 * Armour is read through the creature's mapTile and, for players, shield, helm, gloves and boots.
 * Armour class values are recorded before a hit so corrodeArmour can compare them after
 * degradeGear has changed one piece and report the change. The public entry points also handle
 * death by calling onStatusEffectRemoved(null) and, for players, creating a grave.
 */
package app.pathing;

import app.entities.BolasTrap;
import app.entities.EnvironmentalHazard;
import dialog.MessageBox;
import dungeon.DungeonManager;
import game.effect.BlindnessEffect;
import game.effect.BurningEffect;
import game.effect.ClumsinessEffect;
import game.effect.ConfusionEffect;
import game.effect.DiseaseEffect;
import game.effect.FearEffect;
import game.effect.FreezeEffect;
import game.effect.GhostEffect;
import game.effect.ParalysisEffect;
import game.effect.PoisonEffect;
import game.effect.SilenceEffect;
import game.effect.SleepEffect2;
import game.effect.SlowEffect;
import game.effect.VengeanceEffect;
import game.effect.WeaknessEffect;
import game.entity.Creature;
import game.entity.Monster;
import game.entity.Player2;
import game.item.Armour;
import game.item.Item;
import game.item.Ring;
import game.item.Weapon;
import game.render.MessageRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so each call works only on the creatures and weapon
 * passed in.
 */
public class Combat 
{
	/**
	 * Combines the physical part, reduced by a quarter of the armour class, with the elemental
	 * part, reduced by the resistance percentage. For example, base 10, elementDamage 8, armour
	 * class 12 and resistance 50 give (10 - 3) + (8 - 4) = 11. Callers that pass base 0 and armour
	 * class 0 scale only the elemental part.
	 */
	private static int scaleDamage(int base, int elementDamage, int armourClass, int resistance)
	{
		// Integer division drops the remainder, so an armour class of 1 to 3 takes nothing off.
		int hardenedDamage = base - (armourClass / 4);
		
		if (hardenedDamage < 0)
			hardenedDamage = 0;
		
		// Only the upper end is clamped. A negative resistance raises the elemental part:
		// resistance -50 turns 8 into 8 - (-4) = 12.
		resistance = resistance > 100 ? 100 : resistance; 
		
		// The product is truncated toward zero before it is subtracted, so 7 damage at 50
		// resistance loses 3 and leaves 4.
		int elementtalDamage = elementDamage - (int)(((double)elementDamage)*((double)resistance / 100.0));
		
		if (elementtalDamage < 0)
			elementtalDamage = 0;
		
		return hardenedDamage + elementtalDamage;
	}
	
	/**
	 * Rolls every on-hit effect the weapon carries, one after another, so a single hit can apply
	 * several effects. damageDone is the health the defender lost to the strike and sets the
	 * strength of poison and burning. sleepResisted skips only the sleep roll. Rings are read only
	 * when the defender is a player, so the cursed-ring override applies only to player defenders.
	 */
	private static void applyStatusEffects(Creature attacker, Creature defender, Weapon weapon, int damageDone, boolean sleepResisted)
	{
		Ring leftRing = null;
		Ring rightRing = null;
		
		if (defender.type == 0) // player
		{
			Player2 player = (Player2)defender;
			leftRing = player.leftRing;
			rightRing = player.rightRing;
		} 
		
		// Uses the defender's level even when the defender is a monster. The reduction is
		// subtracted from every level-scaled effect roll below.
		int dungeonLevel = defender.level;
		int itemLevel = weapon.level;
		
		// each level the defender has above the weapon's level lowers the effect chances by 5
		int statusChanceReduction = (dungeonLevel - itemLevel) * 5;
		
		if (statusChanceReduction < 0)
			statusChanceReduction = 0;
		
		// a cursed ring of the matching type makes the effect certain
		if (weapon.poisonChance != 0)
		{			
			// A negative poisonChance has the same odds as a positive one but puts the effect on
			// the attacker, as the branch below shows. Example: defender level 7 against weapon
			// level 3 gives a reduction of 20, so a poisonChance of 30 or -30 leaves 10.
			int chance = Math.abs(weapon.poisonChance) - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 10 && leftRing.cursed
				|| (rightRing != null && rightRing.ringType == 10 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				// Passes a quarter and a half of the damage dealt, so 20 damage gives 5 and 10.
				// Integer division means a hit of 3 or less gives 0 for the first value.
				if (weapon.poisonChance > 0) 
					defender.addStatusEffect(new PoisonEffect(defender, damageDone/4, damageDone/2));
				else	
					attacker.addStatusEffect(new PoisonEffect(attacker, damageDone/4, damageDone/2));
			}
		}
		
		if (weapon.confuseChance != 0)
		{			
			int chance = Math.abs(weapon.confuseChance) - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 12 && leftRing.cursed
					|| (rightRing != null && rightRing.ringType == 12 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (weapon.confuseChance > 0)
					defender.addStatusEffect(new ConfusionEffect(defender, 8, 12));
				else 
					attacker.addStatusEffect(new ConfusionEffect(attacker, 8, 12));
			}
		}
		
		if (weapon.paralyseChance != 0)
		{			
			int chance = Math.abs(weapon.paralyseChance) - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 8 && leftRing.cursed
					|| (rightRing != null && rightRing.ringType == 8 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (weapon.paralyseChance > 0)
					defender.addStatusEffect(new ParalysisEffect(defender));
				else 
					attacker.addStatusEffect(new ParalysisEffect(attacker));
			}
		}
		
		// The grab roll has no cursed-ring override and only ever affects the defender, whatever
		// the sign of grabChance.
		if (weapon.grabChance != 0)
		{
			int chance = Math.abs(weapon.grabChance) - statusChanceReduction;
			
			// A defender that already has a grabber is skipped, so a second grab cannot replace
			// the first.
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance && defender.getGrabbedBy() == null)
			{
				MessageBox dialog = attacker.context.getDialog();
				
				// Weapon type 3 ties the defender to the attacker's id. Any other grabbing weapon
				// instead adds a BolasTrap entity for the defender to the dungeon.
				if (weapon.type == 3)
				{
					if (defender.type == 0)
					{
						dialog.show("You have been grabbed!", false);
						dialog.setKeepOpen(true);
						attacker.context.getDungeon().getAchievements().addHint("grabbed", false);
					}
					else
					{
						dialog.show("{0} grabs {1}", false, RandomText.capitalize(attacker.title), RandomText.capitalize(defender.title));
					}
					
					defender.setGrabbedBy(attacker.id);
				}
				else 
				{
					BolasTrap bolas = new BolasTrap(defender);
					attacker.context.getDungeon().addNewEntity(bolas);
					
					if (defender.type == 0)
					{
						dialog.show("You have been rooted to the spot!", false);
						dialog.setKeepOpen(true);
						attacker.context.getDungeon().getAchievements().addHint("grabbed", false);
					}
					else
					{
						dialog.show("{0} has been rooted to the spot", false, RandomText.capitalize(defender.title));
					}
				}
			}
		}
		
		if (weapon.muteChance != 0)
		{			
			int chance = Math.abs(weapon.muteChance) - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 9 && leftRing.cursed
					|| (rightRing != null && rightRing.ringType == 9 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (weapon.muteChance > 0) 
					defender.addStatusEffect(new SilenceEffect(defender));
				else 
					attacker.addStatusEffect(new SilenceEffect(attacker));
			}
		}
		
		if (weapon.blindChance != 0)
		{			
			int chance = Math.abs(weapon.blindChance) - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 11 && leftRing.cursed
					|| (rightRing != null && rightRing.ringType == 11 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (weapon.blindChance > 0) 
					defender.addStatusEffect(new BlindnessEffect(defender));
				else 
					attacker.addStatusEffect(new BlindnessEffect(attacker));
			}
		}
		
		if (weapon.fearChance != 0)
		{			
			int chance = Math.abs(weapon.fearChance) - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 13 && leftRing.cursed
					|| (rightRing != null && rightRing.ringType == 13 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (weapon.fearChance > 0) 
					defender.addStatusEffect(new FearEffect(defender));
				else 
					attacker.addStatusEffect(new FearEffect(attacker));
			}
		}
		
		// Disease and every roll after it down to disarm act only on a positive chance, and their
		// effects never fall on the attacker.
		if (weapon.diseaseChance > 0)
		{			
			int chance = weapon.diseaseChance - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 16 && leftRing.cursed
					|| (rightRing != null && rightRing.ringType == 16 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				defender.addStatusEffect(new DiseaseEffect(defender));
			}
		}
		
		if (weapon.curseChance > 0) 
		{
			int chance = weapon.curseChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				// Calls dropItem with a null item and true. The curse roll has no ring override.
				defender.dropItem(null, true);
			}
		}
		
		if (weapon.slowChance > 0)
		{			
			int chance = weapon.slowChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				defender.addStatusEffect(new SlowEffect(defender, 8, 12));
			}
		}
		
		if (weapon.weaknessChance > 0)
		{			
			int chance = weapon.weaknessChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				defender.addStatusEffect(new WeaknessEffect(defender, 10));
			}
		}
		
		if (weapon.vengeanceChance > 0)
		{			
			int chance = weapon.vengeanceChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				defender.addStatusEffect(new VengeanceEffect(defender, attacker.level));
			}
		}
		
		if (weapon.enrageChance > 0)
		{			
			int chance = weapon.enrageChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				defender.addStatusEffect(new GhostEffect(defender));
			}
		}
		
		if (!sleepResisted && weapon.sleepChance != 0)
		{			
			int chance = Math.abs(weapon.sleepChance) - statusChanceReduction;
			
			if (leftRing != null && leftRing.ringType == 15 && leftRing.cursed
					|| (rightRing != null && rightRing.ringType == 15 && rightRing.cursed))
			{
				chance = 100;
			}
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (weapon.sleepChance > 0) 
					defender.addStatusEffect(new SleepEffect2(defender));
				else 
					attacker.addStatusEffect(new SleepEffect2(attacker));
			}
		}
		
		// Only a player defender can be robbed. The item comes from pickGraveItem and is kept in
		// the attacker's stolenItems list.
		if (weapon.stealChance > 0)
		{			
			int chance = weapon.stealChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (defender.type == 0)
				{
					Player2 player = (Player2)defender;
					Item stolen = player.pickGraveItem();

					if (stolen != null)
					{
						attacker.stolenItems.add(stolen);
						
						// show message
						MessageBox dialog = attacker.context.getDialog();
						dialog.show("Your pack feels lighter...", false);
						dialog.setKeepOpen(true);					
					}
				}
			}
		}

		// Uses the same pickGraveItem call as stealing, but only shows the message and does not
		// add the item to stolenItems.
		if (weapon.itemDestroyChance > 0)
		{			
			int chance = weapon.itemDestroyChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (defender.type == 0)
				{
					Player2 player = (Player2)defender;
					Item stolen = player.pickGraveItem();

					if (stolen != null)
					{
						// show message
						MessageBox dialog = attacker.context.getDialog();
						dialog.show("An item in your pack has been destroyed!", false);
						dialog.setKeepOpen(true);					
					}
				}
			}
		}

		// Only an uncursed, equipped weapon is taken. It leaves the inventory, goes to the
		// attacker's stolenItems, and equipWeapon is then called on the player.
		if (weapon.disarmChance > 0)
		{			
			int chance = weapon.disarmChance - statusChanceReduction;
			
			if (chance > 0 && MathUtil.nextIntBelow(100) < chance)
			{
				if (defender.type == 0)
				{
					Player2 player = (Player2)defender;
					
					if (!player.isUnarmed())
					{
						if (!player.template.cursed)
						{
							attacker.context.getInventory().removeItem(player.template.id);
							attacker.stolenItems.add(player.template);
							player.equipWeapon();
							
							// show message
							MessageBox dialog = attacker.context.getDialog();
							dialog.show("You have been disarmed!", false);
							dialog.setKeepOpen(true);					
						}
					}
				}
			}
		}
		
		// Burn, freeze and clumsiness use the raw weapon chance, without the level reduction or
		// any ring override.
		if (weapon.burnChance > 0)
		{
			if (weapon.burnChance > 0 && MathUtil.nextIntBelow(100) < weapon.burnChance)
			{
				defender.addStatusEffect(new BurningEffect(defender, damageDone/8, damageDone/4));
			}
		}
		
		if (weapon.freezeChance > 0)
		{
			if (weapon.freezeChance > 0 && MathUtil.nextIntBelow(100) < weapon.freezeChance)
			{
				defender.addStatusEffect(new FreezeEffect(defender));
			}
		}
		
		if (weapon.malcoordinationChance > 0)
		{
			if (weapon.malcoordinationChance > 0 && MathUtil.nextIntBelow(100) < weapon.malcoordinationChance)
			{
				defender.addStatusEffect(new ClumsinessEffect(defender));
			}
		}	
	}

	/**
	 * Reports the change to one player armour piece against its armour class before the hit, and
	 * removes the piece if that class has reached zero. Nothing happens when the class is
	 * unchanged or has risen, so corrodeArmour must run after degradeGear with values captured
	 * before the damage.
	 */
	private static void corrodeArmour(int initialArmourClass, Armour piece, Player2 player, boolean playSound)
	{
		if (piece == null)
			return;
		
		if (piece.armourClass < initialArmourClass)
		{
			MessageBox dialog = player.context.getDialog();
			
			// Damaged pieces that still have armour class lose their special flag. Pieces worn
			// down to zero are removed below.
			if (piece.armourClass != 0)
			{
				dialog.show("The acid damages your {0}", false, RandomText.decapitalize(piece.title));
				
				piece.special = false;
			}
			else
			{
				// The removed piece is dropped from the inventory and from the first equipment
				// slot whose id matches.
				dialog.show("The acid destroys your {0}!", false, RandomText.decapitalize(piece.title));
				player.context.getInventory().removeItem(piece.id);
				
				// remove from equipment
				if (player.mapTile != null && player.mapTile.id.equals(piece.id))
				{
					player.mapTile = null;
				}
				else if (player.shield != null && player.shield.id.equals(piece.id))
				{
					player.shield = null;
				}
				else if (player.helm != null && player.helm.id.equals(piece.id))
				{
					player.helm = null;
				}
				else if (player.gloves != null && player.gloves.id.equals(piece.id))
				{
					player.gloves = null;
				}
				else if (player.boots != null && player.boots.id.equals(piece.id))
				{
					player.boots = null;
				}
				
				// Recomputes the player's armour bonuses after a slot is cleared, so element
				// resistances stop counting the destroyed piece.
				player.updateArmourBonuses();
			}
				
			dialog.setKeepOpen(true);
			
			// Hazard and projectile acid passes false here, so only melee attacks play the sound.
			if (playSound)				
				player.context.getSoundPlayer().play("sound/90143__fieldrec__steam-burst.ogg");
		}
	}
	
	/**
	 * Changes the armour class of one randomly chosen worn piece. increase is true only when a
	 * weapon's acidChance is negative, and then it strengthens armour instead of wearing it down.
	 * A monster can only have its mapTile changed. A player whose settings disable degradation is
	 * left untouched.
	 */
	private static void degradeGear(Creature creature, boolean increase)
	{ 
		Armour helm = null;
		Armour boots = null;
		Armour gloves = null;
		Armour shield = null;

		if (creature.type == 0) // only players wear the extra armour pieces
		{
			if (creature.context.getSettings().isDegradeDisabled())
				return;
			
			Player2 p = (Player2)creature; 	
			shield = p.shield;
			gloves = p.gloves;		
			boots = p.boots;
			helm = p.helm;		
		}
		
		// pick a random piece of armour to degrade
		List<Armour> pieces = new ArrayList<>();
		
		if (creature.mapTile != null)
			pieces.add(creature.mapTile);
		
		if (shield != null)
			pieces.add(shield);
		
		if (gloves != null)
			pieces.add(gloves);
	
		if (boots != null)
			pieces.add(boots);
		
		if (helm != null)
			pieces.add(helm);	
		
		// A creature wearing nothing is left as it is.
		if (!pieces.isEmpty())
		{
			// randomise them
			MathUtil.shuffleList(pieces);
			
			Armour selected = pieces.get(0);
			 							
			// The change is 4 plus a roll below 4, so with mapTile at 5, a roll of 2 lowers it by
			// 6 and the clamp below stops it at 0.
			int ac  = MathUtil.nextIntBelow(4) + 4;
			
			if (increase)
				selected.armourClass += ac;
			else 
				selected.armourClass -= ac;
			
			if (selected.armourClass < 0)
				selected.armourClass = 0;
		}
	}
	
	/**
	 * Rolls one weapon's strike and returns five numbers. Index 0 is 1 on a hit, 1 is the damage,
	 * 2 is health drained (negative when the attacker loses health), 3 is mana gained, and 4 is 1
	 * on a critical. The target's health is not reduced here; attack sums the arrays and applies
	 * the damage.
	 */
	private static int[] resolveStrike(Creature source, Creature target, Weapon weapon)
	{
		int[] result = new int[5];
		result[0] = 0; // hit = false
		
		// An all-zero result lets attack sum a missing offhand weapon, or a strike against a
		// target already at 0 health, without special cases.
		if (weapon == null || target.hp <= 0)
			return result;
		
		int dodgeRate = target.dodge;
	
		Ring leftRing = null;
		Ring rightRing = null;

		Armour mapTile = target.mapTile;
		Armour shield = null;
		Armour helm = null;
		Armour gloves = null;
		Armour boots = null;
		
		// The rings used come from the target when it is a player, otherwise from the attacking
		// player, and there are none between two monsters.
		if (target.type == 0) // only players wear extra armour and rings
		{			
			Player2 p = (Player2)target; 	
			shield = p.shield;
			gloves = p.gloves;		
			boots = p.boots;
			helm = p.helm;		
			
			leftRing = p.leftRing;
			rightRing = p.rightRing;			
			
			// a deflect ring with a negative value does not protect its wearer
			if (leftRing != null && leftRing.ringType == 7 && leftRing.ringValue < 0)
				leftRing = null;
								
			if (rightRing != null && rightRing.ringType == 7 && rightRing.ringValue < 0)
				rightRing = null;	
		}
		else if (source.type == 0)
		{
			Player2 p = (Player2)source; 	
			
			leftRing = p.leftRing;
			rightRing = p.rightRing;
			
			// when the wearer attacks, only a deflect ring with a negative value takes effect
			if (leftRing != null && leftRing.ringType == 7 && leftRing.ringValue > 0)
				leftRing = null;
							
			if (rightRing != null && rightRing.ringType == 7 && rightRing.ringValue > 0)
				rightRing =  null;
		}
		
		// Each side takes a 20 penalty when it cannot be hit by the other.
		if (!target.canBeHitBy(source))				
			dodgeRate -= 20;		
		
		if (mapTile != null)
			dodgeRate += mapTile.bonusDodge;	
		
		if (shield != null)
			dodgeRate += shield.bonusDodge;		
		
		if (gloves != null)
			dodgeRate += gloves.bonusDodge;
		
		if (boots != null)
			dodgeRate += boots.bonusDodge;
		
		if (helm != null)
			dodgeRate += helm.bonusDodge;
		
		if (leftRing != null && leftRing.ringType == 0)			
			dodgeRate += leftRing.ringValue;
		
		if (rightRing != null && rightRing.ringType == 0)			
			dodgeRate += rightRing.ringValue;
		
		// Whichever rings were chosen above, ring type 0 adds to the target's dodge and type 1
		// adds to the hit rate.
		int hitRate = source.hit; 
		
		if (!source.canBeHitBy(target))			
			hitRate -= 20;
		
		// Reads source.template only as a null check; the bonus added is that of the weapon passed
		// in, which may be the offhand weapon.
		if (source.template != null)
			hitRate += weapon.bonusHit;	
		
		if (leftRing != null && leftRing.ringType == 1)			
			hitRate += leftRing.ringValue;
		
		if (rightRing != null && rightRing.ringType == 1)			
			hitRate += rightRing.ringValue;
		
		// targets with these flags are always hit
		if ((target.flags & 0x200820120L) != 0)
		{
			// With hit 999 and dodge 0 the chance below is 65 + 2997, which beats every roll.
			hitRate = 999;
			dodgeRate = 0;
		}	
		
		if ((target.flags & 0x40000000000L) != 0)
		{
			hitRate = hitRate / 10;
			dodgeRate = dodgeRate / 10;
		}
		
		// chance of the weapon hitting the target
		int hitChance = 65 + ((hitRate - dodgeRate) * 3);
		// Example: hit 10 against dodge 5 gives 65 + 15 = 80, so rolls below 80 hit. Each point of
		// difference moves the threshold by 3, and a gap of -22 or less gives a chance of 0 or
		// below, which no roll can beat.
		int roll = MathUtil.nextIntBelow(100);
		
		if (roll < hitChance && roll != 100)
		{
			result[0] = 1; // hit
			
			// Reads source.template here rather than the weapon passed in, so the main weapon's
			// meatDropChance decides the flag for both strikes.
			if (source.template.meatDropChance > 0)
				target.flags |= 0x2000000000L;			
			
			int damage = 0;
			
			// A target with this flag set takes 0 base damage, and the drain and acid rolls below
			// are skipped for it.
			if ((target.flags & 0x20000000L) == 0)
				 damage = MathUtil.nextIntInRange(weapon.minDamage, weapon.maxDamage);
			
			// split the damage into an elemental and a physical part
			int elementalDamage =  (int)(((double)damage)*((double)weapon.elementBonus / 100.0));
			// Example: 20 damage with elementBonus 25 gives 5 elemental and 15 physical.
			int physicalDamage = damage - elementalDamage;
			
			// element holds the resistance percentage handed to scaleDamage. It stays 0 in the
			// first two branches.
			int element = 0;		
			
			// resolve character resistances and effectiveness
			if (target.element == weapon.element && weapon.element != 0)
			{
				// A shared nonzero element cancels the elemental part completely.
				element = 0;
				elementalDamage = 0;
			}
			else if (weapon.element == 1 && target.element == 2 || weapon.element == 2 && target.element == 1)
			{
				// Elements 1 and 2 double each other's elemental damage.
				element = 0;
				elementalDamage *= 2;
			}
			else if (target.type == 0)
			{
				// A player resists with the armour bonus matching the weapon element 1, 2 or 3.
				// Any other weapon element leaves resistance at 0.
				Player2 p = (Player2)target;
				
				if (weapon.element == 1)
					element = p.armourBonusOne;
				else if (weapon.element == 2)
					element = p.armourBonusTwo;
				else if (weapon.element == 3)
					element = p.armourBonusThree;
			}
			else if (target.element == -1 && mapTile.armourClass > 0)
			{
				// A monster with element -1 resists through its mapTile bonus, but only while that
				// armour has a positive class.
				element = mapTile.bonusElement;
			}
			
			// sub type damage multiplier
			if (weapon.subType != 0 && target.subType == weapon.subType)
			{
				// Example: 20 physical with subTypeDamage 50 becomes 30.
				physicalDamage += (int)(((double)physicalDamage)*((double)weapon.subTypeDamage / 100.0));
			}
		
			// A criticalChance of 0 counts as 1, and the test uses <=, so a critical happens on
			// rolls of 0 or 1. A negative chance rolls the same way but turns the result into a
			// critical miss.
			int crit = weapon.criticalChance == 0 ? 1 : weapon.criticalChance;
			int criticalHit = 0;
			
			if (MathUtil.nextIntBelow(100) <= Math.abs(crit))
			{
				if (crit > 0)
				{
					criticalHit = 1;
					physicalDamage = (int)(((double)physicalDamage)*1.5);
				}
				else // critical miss
				{
					criticalHit = 0;
					physicalDamage =  (int)(((double)physicalDamage)*.1);
				}
			}

			// Adds the target's own class to each worn piece, so acid that lowered a piece earlier
			// affects later hits.
			int armourClass = target.armourClass;
			
			if (mapTile != null)
				armourClass += mapTile.armourClass;
			
			if (shield != null)
				armourClass += shield.armourClass;
			
			if (helm != null)
				armourClass += helm.armourClass;
			
			if (gloves != null)
				armourClass += gloves.armourClass;
			
			if (boots != null)
				armourClass += boots.armourClass;		
			
			// The summed armour class only reduces physical damage. The resistance in element only
			// reduces the elemental part.
			int totalDamage = scaleDamage(physicalDamage, elementalDamage, armourClass, element);
			
			if (totalDamage < 0)
				totalDamage = 0;
			
			result[1] = totalDamage; // damage done
			result[4] = criticalHit;
			
			// drain a quarter of the damage as health
			if ((target.flags & 0x20000000L) == 0 && MathUtil.nextIntBelow(100) < Math.abs(weapon.drainHpChance))
			{
				// Example: 18 total damage drains 4 after integer division.
				int totalDrained = (int)(totalDamage/4);
				
				if (weapon.drainHpChance > 0)
				{
					source.hp += (totalDrained);
					
					// make sure the attacker is not over healed
					if (source.hp > source.maxHp)
						source.hp = source.maxHp;
					
					result[2] = totalDrained; // attacker gains health
				}
				else 
				{
					// A negative drainHpChance hurts the attacker through inflictDamage, with the
					// same immobile check as any other damage.
					inflictDamage(totalDrained, source);	
					result[2] = -totalDrained; // attacker loses health
				}
				
			}
			
			// drain mana
			if ((target.flags & 0x20000000L) == 0 && MathUtil.nextIntBelow(100) < Math.abs(weapon.drainMpChance))
			{
				// Mana drained is 1 plus a roll below 10.
				int totalDrained = MathUtil.nextIntBelow(10)+1;
				
				if (weapon.drainMpChance > 0)
				{
					if (target.mp > 0)
					{
						if (totalDrained > target.mp)
							totalDrained = target.mp;
						
						source.mp += (totalDrained);
						target.mp -= (totalDrained);
						
						// make sure the attacker is not over healed
						if (source.mp > source.maxMp)
							source.mp = source.maxMp;
						
						result[3] = totalDrained; // attacker gains mana
					}
					
				}
				else
				{
					// A negative drainMpChance costs the attacker mana, never more than it has.
					// result[3] stays 0 in that case.
					if (source.mp < totalDrained)
						totalDrained = source.mp;
					
					source.mp -= (totalDrained);
				}
				
			}
			
			// melt armour if acid brand
			if ((target.flags & 0x20000000L) == 0 && MathUtil.nextIntBelow(100) < Math.abs(weapon.acidChance))
			{				
				// A negative acidChance makes degradeGear raise armour class, and attack reports
				// that as the armour being strengthened.
				degradeGear(target, weapon.acidChance < 0);
			}
			
			// distance between the target and the attacker
			int xDistance = Math.abs(target.posX - source.posX);
			int yDistance = Math.abs(target.posY - source.posY);
			
			// deflect chance
			if (leftRing != null && leftRing.ringType == 7 &&	xDistance <= 48 && yDistance <= 48 && MathUtil.nextIntBelow(100) < Math.abs(leftRing.ringValue))
			{
				// Marks the target, records the source as its attacker and puts the target first
				// in the dungeon queue. The chance is the ring value's magnitude, so both rings
				// can fire on one hit.
				target.flags |= 0x40000L;
				target.attacker = source;	
				source.context.getDungeon().queueFirst(target);
			}
			
			// deflect chance
			if (rightRing != null && rightRing.ringType == 7 && xDistance <= 48 && yDistance <= 48 && MathUtil.nextIntBelow(100) < Math.abs(rightRing.ringValue))
			{
				target.flags |= 0x40000L;
				target.attacker = source;
				source.context.getDungeon().queueFirst(target);		
			}
		}
		
		return result;
	}
	
	/**
	 * Subtracts damage from health. An immobile creature that the damage would take to 0 or below
	 * goes through onKilled instead, and its health is not changed here. Otherwise health can go
	 * negative, and callers test hp <= 0 afterwards.
	 */
	private static void inflictDamage(int damage, Creature creature)
	{
		if (creature.hp - damage <= 0 && creature.isImmobile())
		{
			creature.onKilled();
		}
		else 
		{			
			creature.hp -= damage;
		}
	}
	
	/**
	 * Applies a hazard's fixed maxDamage to the target. Only elements modify it: armour class
	 * never reduces it, and there is no hit roll or critical.
	 */
	public static void applyHit(Creature target, EnvironmentalHazard creature, int maxDamage)
	{
		Armour helm = null;
		Armour boots = null;
		Armour gloves = null;
		Armour shield = null;
		
		int damage = 0;
				
		// The same flag that zeroes melee base damage makes hazards deal nothing.
		if ((target.flags & 0x20000000L) == 0)
			damage = maxDamage;
		
		if (target.type == 0)
		{
			Player2 p = (Player2)target;	
			shield = p.shield;
			gloves = p.gloves;
			boots = p.boots;
			helm = p.helm;		
		}
		
		// resolve character resistances and effectiveness
		if (target.element == creature.element && creature.element != 0)
		{
			// Unlike melee, where only the elemental part is cancelled, the whole hazard damage is
			// lost when the target shares its nonzero element.
			damage = 0;
		}
		else if (creature.element == 1 && target.element == 2 || creature.element == 2 && target.element == 1)
		{
			damage *= 2;
		}
		else if (target.type == 0)
		{
			Player2 p = (Player2)target;	
			int element = 0;
		
			if (creature.element == 1)
				element = p.armourBonusOne;
			else if (creature.element == 2)
				element = p.armourBonusTwo;
			else if (creature.element == 3)
				element = p.armourBonusThree;
			
			// Example: damage 12 with resistance 50 gives 6.
			damage = scaleDamage(0, damage, 0, element);
		} 
		else if (target.element == -1 && target.mapTile.armourClass > 0)
		{
			damage = scaleDamage(0, damage, 0, target.mapTile.bonusElement);
		}
		
		// The damage number is shown after inflictDamage, even when an immobile target went
		// through onKilled.
		inflictDamage(damage, target);	
		target.context.getMessageRenderer().showDamage(String.valueOf(damage), target);
		
		if (target.hp <= 0)
		{
			// Runs before any grave or kill credit is handed out.
			target.onStatusEffectRemoved(null);
			
			// The death is credited to the hazard's owner, or to the player when a monster's hazard
			// kills a monster of the other side. A player killed by their own hazard gets the
			// clumsiness grave text.
			if (creature.owner != null)
			{
				if (target.type == 0)
				{		
					Player2 player = (Player2)target;
					player.createGrave(creature.owner.type == 0 ? "Killed by clumsiness" : "Killed by " + creature.owner.name);
				}
				else if (creature.owner.type == 0)
				{
					Player2 player = (Player2)creature.owner;
					Monster m = (Monster)target;
					player.onKill(m);
				}
				else if (((creature.owner.flags & 0x8000000L) != (target.flags & 0x8000000L)))
				{
					Player2 player = target.context.getDungeonManager().getPlayer();
					Monster m = (Monster)target;
					player.onKill(m);
				}
			}
			else
			{
				if (target.type == 0)
				{		
					Player2 player = (Player2)target;
					player.createGrave("");
				}
			}
		}
		else if (damage > 0)
		{
			// Burning only follows a surviving hit with a roll below 10. Its values are an eighth
			// and a quarter of the damage, so 16 damage gives 2 and 4.
			if (creature.element == 1 && MathUtil.nextIntBelow(100) < 10)
			{
				target.addStatusEffect(new BurningEffect(target, damage/8, damage/4));
			}
			else if (creature.element == 4) // acid
			{
				// Armour classes are captured before degradeGear so corrodeArmour can tell which
				// piece changed.
				int originalMapAC = target.mapTile != null ? target.mapTile.armourClass : 0;
				int originalShieldAC = shield != null ? shield.armourClass : 0;
				int originalHelmAC = helm != null ? helm.armourClass : 0;
				int originalGlovesAC = gloves != null ? gloves.armourClass : 0;
				int originalBootsAC = boots != null ? boots.armourClass : 0;
				
				degradeGear(target, false);
				
				if (target.type == 0)
				{
					Player2 player = (Player2)target;
					corrodeArmour(originalMapAC, target.mapTile, player, false);
					corrodeArmour(originalShieldAC, shield, player, false);
					corrodeArmour(originalHelmAC, helm, player, false);
					corrodeArmour(originalGlovesAC, gloves, player, false);
					corrodeArmour(originalBootsAC, boots, player, false);
				}
				else
				{
					// Monsters have no other pieces, so only their mapTile class is compared.
					int endAC = target.mapTile != null ? target.mapTile.armourClass : 0;

					if (endAC < originalMapAC)
						target.context.getDialog().show("The acid damages {0}''s armour", true, target.title);
				}
			}	
		}
	}
	
	/**
	 * Performs one full melee attack and returns true when at least one strike hits. Damage from
	 * both strikes lands in a single inflictDamage call, then messages, status effects and death
	 * handling follow in that order. Status effects use the health lost across the whole attack.
	 */
	public static boolean attack(Creature source, Creature target)
	{
		MessageBox dialog = source.context.getDialog();
		
		// The main weapon is the source's template. Only players can add an offhand weapon, and a
		// null offhand makes the second strike return zeros.
		Weapon weapon = source.template;
		Weapon dualWield = null;
		
		if (source.type == 0)
		{
			Player2 sourcePlayer = (Player2)source;
			dualWield = sourcePlayer.offhandWeapon;
		}
		
		Armour mapTile = null;
		Armour helm = null;
		Armour boots = null;
		Armour gloves = null;
		Armour shield = null;
		
		if (target.type == 0)
		{
			Player2 p = (Player2)target;	
			shield = p.shield;
			gloves = p.gloves;
			boots = p.boots;
			helm = p.helm;		
		} 
		
		mapTile = target.mapTile;
		
		// These snapshots are compared after the strikes, since each strike may run degradeGear.
		int originalMapAC = mapTile != null ? mapTile.armourClass : 0;
		int originalShieldAC = shield != null ? shield.armourClass : 0;
		int originalHelmAC = helm != null ? helm.armourClass : 0;
		int originalGlovesAC = gloves != null ? gloves.armourClass : 0;
		int originalBootsAC = boots != null ? boots.armourClass : 0;
		
		// target's health before the strike, used to work out the damage dealt
		int targetHpPriorStrike = target.hp;
		
		// The target's health is only lowered later by inflictDamage, so the hp check inside the
		// second strike still sees the health from before the attack.
		int[] r1 = resolveStrike(source, target, weapon);
		int[] r2 = resolveStrike(source, target, dualWield);
		
		// Adds the second result into the first and keeps the sum, so hit is 2 when both strikes
		// land and criticalHit counts criticals.
		int hit = r1[0] += r2[0];
		int totalDamage = r1[1] += r2[1];
		int totalHealed = r1[2] += r2[2];
		int enegryMealed = r1[3] += r2[3];
		int criticalHit = r1[4] += r2[4];
		
		if (hit != 0)
		{
			MessageRenderer renderer = source.context.getMessageRenderer();
			
			renderer.showDamage(String.valueOf(totalDamage), target);
			
			// show effects
			if (totalHealed != 0)
			{
				// show diff value
				renderer.showHeal(String.valueOf(totalHealed), source);					
			}
							
			if (enegryMealed != 0)
			{
				// show diff value
				renderer.showMana(String.valueOf(enegryMealed), source);					
			}
			
			// A single call for the combined damage means the immobile check in inflictDamage sees
			// both strikes together.
			inflictDamage(totalDamage, target);
				
			if (criticalHit != 0)
			{
				DungeonManager dungeon = source.context.getDungeon();
				dungeon.getSession().shake();
								
				dungeon.getAchievements().addHint("critical", false);	
				source.context.getSoundPlayer().play("sound/237927__splatmaker__messy-splat-3.ogg");
			}
			else
			{
				// A non-critical hit picks one of two sounds at random.
				if (MathUtil.nextIntInRange(0, 1) == 1)
					source.context.getSoundPlayer().play("sound/217319__goresmith__impact-with-gore-3.ogg");
				else 
					source.context.getSoundPlayer().play("sound/253684__stepper__monster-step-backleg-1-2.ogg");
			}
			
			// players get custom messages
			if (source.type == 0)
			{					
				if (source == target)
					dialog.show("You hit yourself!", true);	
				else if (!source.canBeHitBy(target))
					dialog.show("You hit it", true);
				else
					dialog.show("You hit {0}", true, target.title);	
				
				// For a player attacking a monster, only the monster's mapTile is compared. Unlike
				// corrodeArmour, this also reports armour that grew stronger.
				if (target.type == 1)
				{				
					// Reads target.mapTile without a null check.
					int endMapAC = target.mapTile.armourClass;
								
					if (endMapAC < originalMapAC)
						dialog.show("The acid damages {0}''s armour", false, target.title);
					else if (endMapAC > originalMapAC)
						dialog.show("The acid strengthens {0}''s armour", false, target.title);
				}
				else if (target.type == 0)
				{
					Player2 player = (Player2)target;
					corrodeArmour(originalMapAC, mapTile, player, true);
					corrodeArmour(originalShieldAC, shield, player, true);
					corrodeArmour(originalHelmAC, helm, player, true);
					corrodeArmour(originalGlovesAC, gloves, player, true);
					corrodeArmour(originalBootsAC, boots, player, true);
				}
			}
			else if (source.type == 1 && target.type == 0)
			{				
				if (!target.canBeHitBy(source))
					dialog.show(source.template.verb, true, "It", "you");	
				else 
					dialog.show(source.template.verb, true, RandomText.capitalize(source.title), "you");	
				
				Player2 player = (Player2)target;			
				corrodeArmour(originalMapAC, mapTile, player, true);
				corrodeArmour(originalShieldAC, shield, player, true);
				corrodeArmour(originalHelmAC, helm, player, true);
				corrodeArmour(originalGlovesAC, gloves, player, true);
				corrodeArmour(originalBootsAC, boots, player, true);
			}
			else if (source.type == 1 && target.type == 1)
			{				
				if (source == target)
					dialog.show("{0} hits itself!", true, RandomText.capitalize(source.title));	
				else
					dialog.show(source.template.verb, true, RandomText.capitalize(source.title), target.title);	
			}
				
			if (target.hp > 0)
			{
				// flagged targets lose status effect 20 and resist sleep
				boolean sleepResisted = false;
						
				if ((target.flags & 0x800000L) != 0) 
				{
					target.removeStatusEffect(20);
					sleepResisted = true;
				}
						
				// Effects come from source.template, the main weapon, even when only the offhand
				// strike hit. damageDone is the health lost across both strikes.
				applyStatusEffects(source, target, source.template, targetHpPriorStrike - target.hp, sleepResisted);
			}	
			
			// A target already at 0 health before the attack gets here too, because both strikes
			// return zeros against it.
			if (target.hp <= 0)
			{
				target.onStatusEffectRemoved(null);
				
				if (target.type == 0)
				{		
					Player2 player = (Player2)target;
					player.createGrave("Killed by " + source.name);
				}
			}
			
			// The attacker can die from a negative health drain during its own attack, and a
			// player who does gets the clumsiness grave text.
			if (source.hp <= 0)
			{
				source.onStatusEffectRemoved(null);
				
				if (source.type == 0)
				{		
					Player2 player = (Player2)source;
					player.createGrave("Killed by clumsiness");
				}
			}

			return true;
		}
		else
		{
			source.context.getMessageRenderer().showText("miss", target);
			source.context.getSoundPlayer().play("sound/269328__swishcraft__swoosh43.ogg");
		}
		
		return false;
	}
	
	/**
	 * Runs attack and then sets the source's current action from the result. On a hit it stops at
	 * the target's position in state 1 with the "dying" animation and dying flag. On a miss only
	 * the state is set, to 2.
	 */
	public static boolean attackAndStun(Creature source, Creature target)
	{
		if (attack(source, target))
		{
			source.currentAction.velX = 0;
			source.currentAction.velY = 0;
			source.currentAction.posX = target.posX;
			source.currentAction.posY = target.posY;
			source.currentAction.state = 1;
			source.currentAction.setAnimation("dying");
			source.currentAction.dying = true;
			return true;
		}
		else
		{
			// miss
			source.currentAction.state = 2;
		}
		
		return false;
	}
	
	/**
	 * Applies a projectile's precomputed damage of the given element to the target. Only element
	 * resistance changes the amount, with no hit roll or armour class. Deflect rings and element
	 * side effects are then handled as for melee.
	 */
	public static void applyProjectileHit(Creature source, Creature target, int damageType, int damage)
	{
		Ring leftRing = null;
		Ring rightRing = null;

		Armour shield = null;
		Armour helm = null;
		Armour gloves = null;
		Armour boots = null;	
		
		int totalDamage = 0;
		
		// A target with this flag takes 0, so it cannot trigger any of the side effects below that
		// need positive damage.
		if ((target.flags & 0x20000000L) == 0)
			totalDamage = damage;
		
		if (target.type == 0) // only players wear extra armour and rings
		{			
			Player2 p = (Player2)target; 	
			shield = p.shield;
			gloves = p.gloves;		
			boots = p.boots;
			helm = p.helm;		
			
			leftRing = p.leftRing;
			rightRing = p.rightRing;			
			
			// a deflect ring with a negative value does not protect its wearer
			if (leftRing != null && leftRing.ringType == 7 && leftRing.ringValue < 0)
				leftRing = null;
								
			if (rightRing != null && rightRing.ringType == 7 && rightRing.ringValue < 0)
				rightRing = null;	
		}
		else if (source.type == 0)
		{
			Player2 p = (Player2)source; 	
			
			leftRing = p.leftRing;
			rightRing = p.rightRing;
			
			// when the wearer attacks, only a deflect ring with a negative value takes effect
			if (leftRing != null && leftRing.ringType == 7 && leftRing.ringValue > 0)
				leftRing = null;
							
			if (rightRing != null && rightRing.ringType == 7 && rightRing.ringValue > 0)
				rightRing =  null;
		}
		
		// resolve character resistances and effectiveness
		if (target.element == damageType && damageType != 0)
		{
			// A shared nonzero element cancels all of the projectile damage.
			totalDamage = 0;
		}
		else if (damageType == 1 && target.element == 2 || damageType == 2 && target.element == 1)
		{
			totalDamage *= 2;
		}
		else if (target.type == 0)
		{
			Player2 p = (Player2)target;
			int element = 0;
			
			if (damageType == 1)
				element = p.armourBonusOne;
			else if (damageType == 2)
				element = p.armourBonusTwo;
			else if (damageType == 3)
				element = p.armourBonusThree;
			
			// Example: 20 damage with a resistance bonus of 25 loses 5 and leaves 15.
			totalDamage = scaleDamage(0, totalDamage, 0, element);
		}
		else if (target.element == -1 && target.mapTile.armourClass > 0)
		{
			totalDamage = scaleDamage(0, totalDamage, 0, target.mapTile.bonusElement);
		}
		
		// immobile state before the damage is applied
		boolean prevState = target.isImmobile(); 

		// The immobile state was read just before this call, so it can be compared with the state
		// afterwards.
		inflictDamage(totalDamage, target);
		source.context.getMessageRenderer().showDamage(String.valueOf(totalDamage), target);
			
		// Deflect is skipped only when the target was immobile before the damage and is no longer
		// immobile afterwards.
		if (!prevState || (prevState && target.isImmobile()))
		{
			// distance between the target and the attacker
			int xDistance = Math.abs(target.posX - source.posX);
			int yDistance = Math.abs(target.posY - source.posY);
			
			// deflect chance
			if (leftRing != null && leftRing.ringType == 7	&& xDistance <= 48 && yDistance <= 48 && MathUtil.nextIntBelow(100) < Math.abs(leftRing.ringValue))
			{
				target.flags |= 0x40000L;
				target.attacker = source;	
				source.context.getDungeon().queueFirst(target);
			}
			
			// deflect chance
			if (rightRing != null && rightRing.ringType == 7	&& xDistance <= 48 && yDistance <= 48 && MathUtil.nextIntBelow(100) < Math.abs(rightRing.ringValue))
			{
				target.flags |= 0x40000L;
				target.attacker = source;
				source.context.getDungeon().queueFirst(target);
			}
		}
		
		// A player killed by a projectile from another player gets the clumsiness grave text.
		// Otherwise the grave names the source.
		if (target.hp <= 0)
		{
			target.onStatusEffectRemoved(null);
			
			if (target.type == 0)
			{		
				Player2 player = (Player2)target;
				
				if (source.type == 0)
					player.createGrave("Killed by clumsiness");
				else 
					player.createGrave("Killed by " + source.name);
			}
		}
		else if (totalDamage > 0)
		{
			// A surviving flagged target loses status effect 20, as in a melee hit, but there is
			// no sleep roll here to resist.
			if ((target.flags & 0x800000L) != 0) 
			{
				target.removeStatusEffect(20);
			}
			
			// Elements 1 to 3 each have a roll below 10 for their follow-up effect. Element 4
			// always degrades gear, with no roll.
			if (damageType == 1 && MathUtil.nextIntBelow(100) < 10)
			{
				target.addStatusEffect(new BurningEffect(target, totalDamage/8, totalDamage/4));
			}
			else if (damageType == 2 && MathUtil.nextIntBelow(100) < 10)
			{
				target.addStatusEffect(new FreezeEffect(target));
			}
			else if (damageType == 3 && MathUtil.nextIntBelow(100) < 10)
			{
				target.addStatusEffect(new ClumsinessEffect(target));
			}
			else if (damageType == 4) // acid
			{
				int originalMapAC = target.mapTile != null ? target.mapTile.armourClass : 0;
				int originalShieldAC = shield != null ? shield.armourClass : 0;
				int originalHelmAC = helm != null ? helm.armourClass : 0;
				int originalGlovesAC = gloves != null ? gloves.armourClass : 0;
				int originalBootsAC = boots != null ? boots.armourClass : 0;
				
				degradeGear(target, false);
				
				// A monster hit by a player's acid only reports its mapTile losing class. A
				// monster hit by another monster's acid shows no message at all.
				if (source.type == 0 && target.type == 1)
				{				
					int endAC = target.mapTile.armourClass;
					
					if (endAC < originalMapAC)
						source.context.getDialog().show("The acid damages {0}''s armour", false, target.title);
				}
				else if (target.type == 0)
				{
					Player2 player = (Player2)target;
					corrodeArmour(originalMapAC, target.mapTile, player, false);
					corrodeArmour(originalShieldAC, shield, player, false);
					corrodeArmour(originalHelmAC, helm, player, false);
					corrodeArmour(originalGlovesAC, gloves, player, false);
					corrodeArmour(originalBootsAC, boots, player, false);
				}
			}
		}
	}
}
