// Stand-in for the Bukkit API's Inventory: numbered slots of item stacks.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    void setItem(int index, ItemStack item);

    /** Fills similar stacks up to their size, then empty slots; answers what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Takes each amount out of similar stacks; answers what was not there, by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    /** The live stacks, null for empty slots. */
    ItemStack[] getContents();

    ItemStack[] getStorageContents();
}
