// Stand-in for the Bukkit API's InventoryView: the window a player has open, with its title
// as a String (Spigot) or a Component (Paper).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract HumanEntity getPlayer();

    public abstract String getTitle();

    /** Paper API. */
    public abstract Component title();

    public void close() { getPlayer().closeInventory(); }
}
