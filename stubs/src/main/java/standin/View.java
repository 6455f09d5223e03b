// Stand-in for CraftBukkit's inventory view: the window a player has open. It hands back its title in the
// form the window was created with, and converts it only when asked for the other form.
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.InventoryView;

final class View extends InventoryView {
    private final StandInPlayer player;
    private final Box top;

    View(StandInPlayer player, Box top) {
        this.player = player;
        this.top = top;
    }

    @Override public Box getTopInventory() { return top; }
    @Override public StandInPlayer getPlayer() { return player; }

    @Override
    public String getTitle() {
        return top.title instanceof Component component ? Text.legacy(component) : (String) top.title;
    }

    @Override
    public Component title() {
        return top.title instanceof Component component ? component : Text.component((String) top.title);
    }
}
