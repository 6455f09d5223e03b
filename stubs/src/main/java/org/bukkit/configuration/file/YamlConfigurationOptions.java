// Stand-in for the Bukkit API's YamlConfigurationOptions: how a YamlConfiguration is saved.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration configuration;
    boolean copyDefaults;
    String header;

    protected YamlConfigurationOptions(YamlConfiguration configuration) { this.configuration = configuration; }
    public YamlConfiguration configuration() { return configuration; }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
