// Stand-in for the Bukkit API's MemorySection: a ConfigurationSection held in memory, with the root's defaults behind it.
package org.bukkit.configuration;

import java.util.*;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    /** Only the root's are used: values that get falls back on. */
    protected MemorySection defaults;
    private final MemorySection root;
    private final String prefix;

    protected MemorySection() {
        this.root = this;
        this.prefix = "";
    }

    private MemorySection(MemorySection root, String prefix) {
        this.root = root;
        this.prefix = prefix;
    }

    /**
     * Bukkit also lists the defaults' keys when copyDefaults is on; this stub lists stored keys
     * only.
     */
    @Override public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(getValues(deep).keySet()); }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect(out, "", deep);
        return out;
    }

    private void collect(Map<String, Object> out, String path, boolean deep) {
        map.forEach((key, value) -> {
            out.put(path + key, value);
            if (deep && value instanceof MemorySection section) {
                section.collect(out, path + key + ".", true);
            }
        });
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path, null) != null; }

    @Override
    public Object get(String path) {
        MemorySection fallback = root.defaults;
        return get(path, fallback == null ? null : fallback.get(prefix + path, null));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value != null ? value : def;
        }
        return map.get(path.substring(0, dot)) instanceof MemorySection section ? section.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value);
            }
            return;
        }
        String head = path.substring(0, dot);
        MemorySection section;
        if (map.get(head) instanceof MemorySection existing) {
            section = existing;
        } else if (value == null) {
            return;
        } else {
            section = new MemorySection(root, prefix + head + ".");
            map.put(head, section);
        }
        section.set(path.substring(dot + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection(root, prefix + path + ".");
        set(path, section);
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // If only the defaults hold a section, Bukkit creates one at this path; this stub returns
        // the defaults' own section.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (root.defaults == null) {
            root.defaults = new MemorySection();
        }
        root.defaults.set(prefix + path, value);
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value != null ? value.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }
    /**
     * Bukkit reads get(path, def) here, so a missing value gives def even when the defaults hold
     * one; this stub, like getDouble and getBoolean, returns the default's value.
     */
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    out.add(String.valueOf(item));
                }
            }
        }
        return out;
    }

    @Override public ItemStack getItemStack(String path) { return get(path) instanceof ItemStack item ? item : null; }
}
