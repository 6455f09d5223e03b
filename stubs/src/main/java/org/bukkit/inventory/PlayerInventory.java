// Stand-in for the Bukkit API's PlayerInventory: a player's 36 storage slots, slot 0 in the main hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
}
