/*
 * Makes items through ItemFactory from the data-file templates and checks their class, type, name,
 * value, identification and save round trip. Each test gets a fresh game from testsupport.Game,
 * and its player identifies the helm and drinks the potion.
 */
package game.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.Inventory;
import app.pathing.XmlUtil;
import com.lorlezo.ddddd.GlHost;
import game.assets.ServiceLocator;
import game.entity.EntityFactory;
import game.entity.Player2;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlHost.class)
public class ItemFactoryTest {
    private ServiceLocator game;
    private Player2 player;

    @Before
    public void setUp() {
        game = Game.create();
        player = game.getDungeonManager().getPlayer();
    }

    @Test
    public void armourIsMadeFromItsTemplateAndSurvivesASave() throws Exception {
        EntityFactory factory = game.getEntityFactory();
        Armour helm = ItemFactory.makeArmour(factory.getArmour("leather_helm"), 1, false, game);

        assertTrue(helm instanceof Helm);
        // 23 is the type the test expects on a Helm.
        assertEquals(23, helm.type);
        assertEquals("a leather helm", helm.name);
        assertTrue(helm.armourClass >= 1 && helm.armourClass <= 2);
        assertTrue(helm.availableToTypes.contains(7));
        // unidentified armour is worth its template's base value; identified it adds 25 a point
        assertEquals(15, ItemFactory.itemValue(helm));
        ItemFactory.identifyItem(helm, player);
        // For example, armour class 2 gives 15 + 25 * 2 = 65.
        assertEquals(15 + 25 * helm.armourClass, ItemFactory.itemValue(helm));

        // The toSaveString XML goes back through createEntity, which must choose the Helm class
        // again.
        Armour loaded = (Armour) factory.createEntity(XmlUtil.parseXml(helm.toSaveString()).getDocumentElement());
        assertTrue(loaded instanceof Helm);
        assertEquals(helm.name, loaded.name);
        assertEquals(helm.armourClass, loaded.armourClass);
    }

    @Test
    public void drinkingAPotionIdentifiesEveryPotionOfItsKind() {
        Inventory inventory = game.getInventory();
        // Passing false gives a small potion and true a large one of kind 8; the small one is
        // carried so the test can see drinking the large one rename it.
        Potion carried = new Potion(8, false, game);
        ItemFactory.namePotion(carried);
        inventory.addItem(carried, true);
        Potion potion = new Potion(8, true, game);
        ItemFactory.namePotion(potion);
        assertFalse(potion.identified);
        assertTrue(potion.name.startsWith("a large "));
        // Unidentified, the large potion is worth 10; once its kind is known, 75.
        assertEquals(10, ItemFactory.itemValue(potion));
        player.maxHp = 100;
        player.hp = 1;

        assertTrue(potion.use());

        assertTrue(player.hasIdentifiedPotion(8));
        // Starting from 1 of 100, the drink must leave hit points between 41 and 57.
        assertTrue(player.hp >= 41 && player.hp <= 57);
        assertEquals("a large potion of Health", potion.name);
        assertEquals("a small potion of Health", inventory.getItemsByType(12).get(0).name);
        assertEquals(75, ItemFactory.itemValue(potion));
    }

    @Test
    public void aRandomWeaponComesFromTheTemplatesInTheDataFiles() {
        EntityFactory factory = game.getEntityFactory();
        for (int i = 0; i < 50; i++) {
            // Levels cycle 1 to 10 over the 50 rolls, five rolls at each level.
            Weapon weapon = (Weapon) ItemFactory.makeWeapon(1 + i % 10, false, game);
            // Type 3 must come from a melee template; anything else must be type 15, a
            // ProjectileWeapon whose ammo type matches its template.
            if (weapon.type == 3) {
                assertTrue(factory.getMeleeWeapon(weapon.propertyFileName) != null);
            } else {
                assertEquals(15, weapon.type);
                ProjectileWeapon bow = (ProjectileWeapon) weapon;
                assertEquals(factory.getProjectileWeapon(bow.propertyFileName).ammoType, bow.ammoType);
                assertTrue(bow.ammoPropertyFileName.startsWith("projectile/"));
            }
            assertTrue(weapon.minDamage >= 2 && weapon.minDamage <= weapon.maxDamage);
            assertTrue(weapon.name.startsWith("a "));
        }
    }

    @Test
    public void everyRingTypeCanDrop() {
        Set<Integer> ringTypes = new HashSet<>();
        for (int i = 0; i < 2000; i++) {
            // 2000 rolls at level 5 are expected to turn up all 19 ring types.
            ringTypes.add(((Ring) ItemFactory.makeItemOfType("ring", 5, game)).ringType);
        }
        // four types of ten rolls each and fifteen of five; haste is 2, experience 17
        assertEquals(19, ringTypes.size());
        assertTrue(ringTypes.contains(2) && ringTypes.contains(17));
    }
}
