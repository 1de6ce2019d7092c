/*
 * A shop whose populate call leaves its item list as it is.
 */
package app.shop;

import game.assets.ServiceLocator;

public class EmptyShop extends Shop {
    public EmptyShop(ServiceLocator game) {
        super(4, game);
    }

    @Override
    public void populate(int depth, double ratio) {
    }
}
