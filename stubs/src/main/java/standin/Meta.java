// Stand-in for CraftBukkit's item meta: the display name and lore in the form they were set (a Component
// from Paper code, a String with colour codes from Spigot code) and a persistent data container.
package standin;

import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public final class Meta implements ItemMeta {
    private Object name;
    private List<?> lore;
    private final Data data = new Data();

    @Override public void displayName(Component displayName) { name = displayName; }

    @Override
    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override public void setDisplayName(String displayName) { name = displayName; }
    @Override public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** The display name as plain text, or null. */
    public String plainName() { return Text.plain(name); }

    /** The lore as plain text, empty when there is none. */
    public List<String> plainLore() { return lore == null ? List.of() : lore.stream().map(Text::plain).toList(); }
    public boolean isEmpty() { return name == null && lore == null && data.values.isEmpty(); }

    @Override
    public Meta clone() {
        Meta copy = new Meta();
        copy.name = name;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.data.values.putAll(data.values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Meta other && Objects.equals(name, other.name) && Objects.equals(lore, other.lore)
                && data.equals(other.data);
    }

    @Override public int hashCode() { return Objects.hash(name, lore, data); }

    /**
     * The map a configuration saves: a name or lore set as a String under display-name and lore, one set as a
     * Component, in MiniMessage, under display-name-component and lore-component. Persistent data is not saved.
     */
    public Map<String, Object> serialize() {
        // CraftBukkit's item meta does save persistent data, under PublicBukkitValues, so values
        // that survive a save and load there are lost here.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("==", "ItemMeta");
        out.put("meta-type", "UNSPECIFIC");
        if (name instanceof Component component) {
            out.put("display-name-component", MiniMessage.miniMessage().serialize(component));
        } else if (name != null) {
            out.put("display-name", name);
        }
        if (lore != null && lore.stream().allMatch(Component.class::isInstance)) {
            out.put("lore-component", lore.stream().map(line -> MiniMessage.miniMessage().serialize((Component) line)).toList());
        } else if (lore != null) {
            out.put("lore", lore);
        }
        return out;
    }

    public static Meta deserialize(Map<?, ?> args) {
        Meta meta = new Meta();
        if (args.get("display-name-component") instanceof String text) {
            meta.name = MiniMessage.miniMessage().deserialize(text);
        } else if (args.get("display-name") instanceof String text) {
            meta.name = text;
        }
        if (args.get("lore-component") instanceof List<?> lines) {
            meta.lore = lines.stream().map(line -> MiniMessage.miniMessage().deserialize(String.valueOf(line))).toList();
        } else if (args.get("lore") instanceof List<?> lines) {
            meta.lore = lines.stream().map(String::valueOf).toList();
        }
        return meta;
    }
}
