// Stand-in for the Bukkit API's ItemStack: an amount of one material with its meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import standin.Meta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Meta meta = new Meta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    /** A copy: changes count once given back with setItemMeta. Air has none. */
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta.clone(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? new Meta() : (Meta) itemMeta.clone();
        return true;
    }

    /** Same type and same meta, whatever the amounts. */
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && meta.equals(other.meta); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && isSimilar(other) && amount == other.amount;
    }

    @Override public int hashCode() { return Objects.hash(type, amount, meta); }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The map a configuration saves (type, amount, meta); the YAML layer adds the "==" tag. */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        out.put("amount", amount);
        if (!meta.isEmpty()) {
            out.put("meta", meta.serialize());
        }
        return out;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(args.get("type"))),
                args.get("amount") instanceof Number n ? n.intValue() : 1);
        if (args.get("meta") instanceof Map<?, ?> meta) {
            item.meta = Meta.deserialize(meta);
        }
        return item;
    }
}
