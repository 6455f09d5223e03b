// Stand-in for the Bukkit API's Material: the item types the plugin names and a few ordinary ones to trade, with their stack sizes.
package org.bukkit;

/**
 * Unlisted names make valueOf throw, unlike in Bukkit.
 */
public enum Material {
    AIR(0),
    STONE, DIRT, COBBLESTONE, OAK_LOG, OAK_PLANKS, SAND, GLASS,
    COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, REDSTONE,
    APPLE, BREAD, CARROT, COOKED_BEEF, WHEAT,
    ARROW, CHEST, BARRIER,
    LIME_STAINED_GLASS_PANE, PINK_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    WHITE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    ENDER_PEARL(16), SNOWBALL(16), EGG(16), OAK_SIGN(16),
    DIAMOND_SWORD(1), IRON_SWORD(1), DIAMOND_PICKAXE(1), BOW(1), WATER_BUCKET(1);

    private final int maxStackSize;

    Material() { this(64); }
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }
    public int getMaxStackSize() { return maxStackSize; }
}
