// Stand-in for the Bukkit API's YamlConfiguration: a configuration read and written as YAML through SnakeYAML,
// with ItemStacks as maps tagged "==: org.bukkit.inventory.ItemStack".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private static final String TAG = "==";
    private static final String ITEM_STACK = "org.bukkit.inventory.ItemStack";
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);

    public YamlConfigurationOptions options() { return options; }

    @Override
    public String saveToString() {
        Map<String, Object> values = new LinkedHashMap<>();
        if (options.copyDefaults && defaults != null) {
            values.putAll(defaults.getValues(false));
        }
        values.putAll(map);
        StringBuilder out = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n", -1)) {
                out.append("# ").append(line).append('\n');
            }
        }
        if (!values.isEmpty()) {
            DumperOptions dump = new DumperOptions();
            dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            dump.setIndent(2);
            dump.setWidth(Integer.MAX_VALUE);
            dump.setAllowUnicode(true);
            out.append(new Yaml(dump).dump(toYaml(values)));
        }
        return out.toString();
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            return toYaml(section.getValues(false));
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TAG, ITEM_STACK);
            out.putAll(item.serialize());
            return out;
        }
        if (value instanceof Map<?, ?> values) {
            Map<String, Object> out = new LinkedHashMap<>();
            values.forEach((k, v) -> out.put(String.valueOf(k), toYaml(v)));
            return out;
        }
        if (value instanceof Collection<?> values) {
            List<Object> out = new ArrayList<>();
            values.forEach(v -> out.add(toYaml(v)));
            return out;
        }
        return value;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object top;
        try {
            // Comments are lost on load; Bukkit keeps a file's comments and header and writes them
            // back on save.
            top = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (top != null && !(top instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        try {
            if (top != null) {
                fill(this, (Map<?, ?>) top);
            }
        } catch (IllegalArgumentException | ClassCastException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        values.forEach((k, v) -> {
            if (v instanceof Map<?, ?> sub && !sub.containsKey(TAG)) {
                fill(section.createSection(String.valueOf(k)), sub);
            } else {
                section.set(String.valueOf(k), fromYaml(v));
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        // Only ItemStack is rebuilt from a "==" map. Bukkit rebuilds any registered
        // ConfigurationSerializable and fails the load on an unknown one, which this stub keeps as
        // a plain map.
        if (value instanceof Map<?, ?> values && ITEM_STACK.equals(values.get(TAG))) {
            return ItemStack.deserialize((Map<String, Object>) values);
        }
        if (value instanceof Map<?, ?> values) {
            Map<String, Object> out = new LinkedHashMap<>();
            values.forEach((k, v) -> out.put(String.valueOf(k), fromYaml(v)));
            return out;
        }
        if (value instanceof List<?> values) {
            List<Object> out = new ArrayList<>();
            values.forEach(v -> out.add(fromYaml(v)));
            return out;
        }
        return value;
    }

    /** An empty configuration when the file is missing, a folder or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                complain("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            complain("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }

    private static void complain(String message) {
        if (Bukkit.getServer() != null) {
            Bukkit.getConsoleSender().sendMessage(message);
        } else {
            System.err.println(message);
        }
    }
}
