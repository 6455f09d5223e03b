// Stand-in for CraftBukkit's inventories: a window made by createInventory (with its title) and, as Held,
// a player's 36 storage slots, 4 armour slots and the off-hand (slot 40). The slots hold the live stacks.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class Box implements Inventory {
    final ItemStack[] slots;
    /** A Component (Paper code) or a String (Spigot code), as the window was created with. */
    final Object title;

    Box(int size, Object title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item.getType() == Material.AIR) {
                continue;
            }
            int max = item.getMaxStackSize();
            int amount = item.getAmount();
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                ItemStack stack = slots[slot];
                if (stack != null && stack.isSimilar(item) && stack.getAmount() < max) {
                    int moved = Math.min(amount, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    amount -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                if (slots[slot] == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(amount, max));
                    slots[slot] = stack;
                    amount -= stack.getAmount();
                }
            }
            leave(left, i, item, amount);
        }
        return left;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                ItemStack stack = slots[slot];
                if (stack != null && stack.isSimilar(item)) {
                    int taken = Math.min(amount, stack.getAmount());
                    amount -= taken;
                    if (taken == stack.getAmount()) {
                        slots[slot] = null;
                    } else {
                        stack.setAmount(stack.getAmount() - taken);
                    }
                }
            }
            leave(left, i, item, amount);
        }
        return left;
    }

    private static void leave(HashMap<Integer, ItemStack> left, int index, ItemStack item, int amount) {
        if (amount > 0) {
            ItemStack rest = item.clone();
            rest.setAmount(amount);
            left.put(index, rest);
        }
    }

    @Override public ItemStack[] getContents() { return slots.clone(); }
    /** addItem and removeItem reach only these first slots, as CraftBukkit's do. */
    @Override public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, storageSize()); }

    int storageSize() { return slots.length; }

    /** Each filled slot as "SLOT MATERIAL xAMOUNT name | lore1 | lore2", in plain text. */
    List<String> lines() {
        List<String> out = new ArrayList<>();
        for (int slot = 0; slot < slots.length; slot++) {
            ItemStack stack = slots[slot];
            if (stack != null) {
                StringBuilder line = new StringBuilder().append(slot).append(' ').append(stack.getType())
                        .append(" x").append(stack.getAmount());
                Meta meta = (Meta) stack.getItemMeta();
                if (meta != null) {
                    if (meta.plainName() != null) {
                        line.append(' ').append(meta.plainName());
                    }
                    meta.plainLore().forEach(lore -> line.append(" | ").append(lore));
                }
                out.add(line.toString());
            }
        }
        return out;
    }

    static final class Held extends Box implements PlayerInventory {
        Held() { super(41, null); }

        @Override int storageSize() { return 36; }

        @Override
        public ItemStack getItemInMainHand() {
            // The main hand is always slot 0 here, whereas on a server it is whichever hotbar slot
            // the player has selected.
            return slots[0] != null ? slots[0] : new ItemStack(Material.AIR);
        }
    }
}
