/*
 * Plays a monster disguised as a chest. While it has no leader it only ends its turns. A type 0
 * interactor, which EntityFactory builds as a Player2, wakes it by becoming the leader, which
 * switches subType from 999 to 1000 and sets the default animation. Once awake it runs Monster's
 * act. It goes back into disguise as soon as its leader is null or inactive.
 */
package game.entity;

import org.w3c.dom.Element;

import dialog.MessageBox;
import game.assets.ServiceLocator;

/**
 * Mimic chest.
 */
public class Chest extends Monster {
    @Override
    public void onInteract(Entity interactor) {
        interactor.dirX = 0;
        interactor.dirY = 0;

        // Once a leader is set, further interactions only zero the interactor's direction.
        if(leader == null) {
            if (interactor.type == 0) {
                if (interactor.type == 0) {
                    MessageBox messageBox = context.getMessageBox();
                    messageBox.show("The chest is actually a mimic!",
                            true);
                    messageBox.setKeepOpen(true);
                }
                // Wake from hidden state
                leader = (Creature) interactor;

                // set to attack
                subType = 1000;

                name = context.getLocalizer().translate("a mimic");
                setAnimation("default");

                // Finish the turn
                interactor.endTurn(false);
                state = 2;
            }
        }
    }
    public Chest(Element node, ServiceLocator context) {
        super(node, context);

        // EntityFactory builds a Chest for any sub_type of 999 or more, so a saved awake mimic
        // (1000) loads with the default animation.
        if (subType == 999) {
            name = "a chest";
            setAnimation("mimic");
        } else {
            setAnimation("default");
        }
    }

    @Override
    public void act() {
        if(leader != null) {
            if (subType != 1000) {
                subType = 1000;

                setAnimation("default");
            }

            super.act();

            if (leader == null || !leader.active) {
                subType = 999;
                name = "a chest";
                setAnimation("mimic");
            }
        } else {
            // A hidden mimic just ends its turn
            endTurn(false);
        }
    }

}
