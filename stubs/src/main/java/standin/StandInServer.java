// Stand-in for the Minecraft server itself (CraftServer with its plugin manager, services, scheduler, command map
// and console): loads one plugin as Paper or Spigot does, beside a stand-in Vault with an economy, and runs the
// commands, chat lines and clicks of stand-in players. Every console line is kept, in plain text, in log().
package standin;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.bootstrap.PluginProviderContext;
import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;
import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server {
    public enum Mode { PAPER, SPIGOT }

    private record Handler(Plugin plugin, Listener listener, Method method) { }

    private record Task(Plugin plugin, Runnable runnable) implements BukkitTask { }

    private final Mode mode;
    private final Path runFolder;
    private final PrintStream echo;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Queue<Task> tasks = new ConcurrentLinkedQueue<>();
    private final Bank bank = new Bank();
    private final ConsoleSender console = new ConsoleSender();
    private final Plugins pluginManager = new Plugins();
    private final Scheduler scheduler = new Scheduler();
    private final Commands commandMap = new Commands();
    private Vault vault;
    private PluginClassLoader loader;
    private JavaPlugin plugin;

    private StandInServer(Mode mode, Path runFolder, PrintStream echo) {
        this.mode = mode;
        this.runFolder = runFolder;
        this.echo = echo;
    }

    /** Sets Bukkit's server, loads and enables the plugin (its jar or classes folder), then runs the queued tasks. */
    public static StandInServer start(Mode mode, Path pluginPath, Path runFolder, boolean vault) {
        return start(mode, pluginPath, runFolder, vault, null);
    }

    static StandInServer start(Mode mode, Path pluginPath, Path runFolder, boolean vault, PrintStream echo) {
        StandInServer server = new StandInServer(mode, runFolder, echo);
        Bukkit.setServer(server);
        server.print("Starting the stand-in server in " + mode + " mode, " + (vault ? "with" : "without") + " Vault");
        server.vault = vault ? new Vault(server) : null;
        try {
            server.load(pluginPath);
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            server.stop();
            throw new IllegalStateException("Could not load the plugin at " + pluginPath + ": " + e, e);
        }
        server.drain();
        return server;
    }

    private void load(Path pluginPath) throws IOException, ReflectiveOperationException {
        loader = new PluginClassLoader(pluginPath, StandInServer.class.getClassLoader(), mode == Mode.SPIGOT);
        URL url = loader.findResource(mode == Mode.PAPER ? "paper-plugin.yml" : "plugin.yml");
        if (url == null) {
            throw new IOException("no " + (mode == Mode.PAPER ? "paper-plugin.yml" : "plugin.yml") + " in " + pluginPath);
        }
        Map<?, ?> yml;
        try (InputStream in = url.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = String.valueOf(yml.get("name"));
        String fullName = name + " v" + yml.get("version");
        print("[" + name + "] Loading server plugin " + fullName);
        if (mode == Mode.PAPER && yml.get("loader") instanceof String loaderClass) {
            ((PluginLoader) Class.forName(loaderClass, true, loader).getDeclaredConstructor().newInstance())
                    .classloader(new PluginClasspathBuilder() { });
        }
        if (mode == Mode.PAPER && yml.get("bootstrapper") instanceof String bootstrapClass) {
            ((PluginBootstrap) Class.forName(bootstrapClass, true, loader).getDeclaredConstructor().newInstance())
                    .bootstrap(new PluginProviderContext() { });
        }
        plugin = loader.createPlugin(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main"))), runFolder.resolve("plugins").resolve(name).toFile());
        if (mode == Mode.SPIGOT && yml.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((label, details) -> {
                PluginCommand command = new PluginCommand(String.valueOf(label), plugin);
                Object aliases = details instanceof Map<?, ?> map ? map.get("aliases") : null;
                if (aliases != null) {
                    command.setAliases((aliases instanceof List<?> list ? list : List.of(aliases)).stream().map(String::valueOf).toList());
                }
                commandMap.register(name, command);
            });
        }
        plugin.getLogger().info("Enabling " + fullName);
        try {
            loader.setEnabled(true);
        } catch (Throwable e) {
            report("Error occurred while enabling " + fullName + " (Is it up to date?)", e);
            pluginManager.disablePlugin(plugin);
        }
    }

    // ---- the Java API the tests and the console use ----

    public StandInPlayer join(String name, boolean op) {
        if (players.containsKey(name)) {
            throw new IllegalArgumentException(name + " is already online");
        }
        StandInPlayer player = new StandInPlayer(this, name, op);
        players.put(name, player);
        print(name + " joined the game");
        drain();
        return player;
    }

    /** A command line as typed at the server console, e.g. "shop reload". */
    public void console(String commandLine) { dispatch(console, commandLine); }

    /** Completions of a command line: "shop" gives args [""], "shop open " gives ["open", ""]. */
    public List<String> tab(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        String[] args = words.length == 1 ? new String[] {""} : Arrays.copyOfRange(words, 1, words.length);
        Command command = commandMap.getCommand(words[0]);
        List<String> completions = command == null ? null : command.tabComplete(sender, words[0], args);
        drain();
        return completions == null ? List.of() : completions;
    }

    /** Every line printed to the server console so far, plain text, in order. */
    public List<String> log() {
        synchronized (log) {
            return List.copyOf(log);
        }
    }

    public double balance(String player) { return bank.balance(player); }
    public void setBalance(String player, double amount) { bank.setBalance(player, amount); }
    public Plugin plugin() { return plugin; }

    /** Disables the plugin, closes its class loader and unsets Bukkit's server. */
    public void stop() {
        if (plugin != null) {
            pluginManager.disablePlugin(plugin);
        }
        tasks.clear();
        handlers.clear();
        try {
            if (loader != null) {
                loader.close();
            }
        } catch (IOException e) {
            print("Could not close the plugin's class loader: " + e);
        }
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
        print("Server stopped");
    }

    // ---- what players and the console go through ----

    Path runFolder() { return runFolder; }

    boolean online(String name) { return players.containsKey(name); }

    StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    /** A line on the server console. */
    void print(String line) {
        log.add(line);
        echo(line);
    }

    /** A line only the console's reader sees (what players see). */
    void echo(String line) {
        if (echo != null) {
            echo.println(line);
        }
    }

    private void report(String message, Throwable error) {
        print(message);
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        trace.toString().lines().forEach(this::print);
    }

    void dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.replaceFirst("^/", "");
        if (sender instanceof Player) {
            print(sender.getName() + " issued server command: /" + line);
        }
        String[] words = line.split(" ");
        Command command = commandMap.getCommand(words[0]);
        try {
            if (command == null) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            } else {
                command.execute(sender, words[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (Throwable e) {
            report("Unhandled exception executing command '" + line + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        drain();
    }

    /** A chat line: AsyncPlayerChatEvent, and on Paper AsyncChatEvent; shown to everyone unless cancelled. */
    void chat(StandInPlayer player, String text) {
        // All chat events run here on the calling thread; a real server fires them off the main
        // thread.
        AsyncPlayerChatEvent spigotChat = new AsyncPlayerChatEvent(true, player, text);
        fire(spigotChat);
        boolean cancelled = spigotChat.isCancelled();
        if (mode == Mode.PAPER) {
            AsyncChatEvent paperChat = new AsyncChatEvent(true, player, Component.text(text));
            paperChat.setCancelled(cancelled);
            fire(paperChat);
            cancelled = paperChat.isCancelled();
        }
        if (!cancelled) {
            print("<" + player.getName() + "> " + text);
            List.copyOf(players.values()).forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
        }
        drain();
    }

    /** Hands the event to every enabled plugin's handler whose parameter accepts it. */
    void fire(Event event) {
        // The priority and ignoreCancelled settings of @EventHandler are not read, so handlers run
        // in the order registered and see cancelled events. Bukkit orders handlers by priority and
        // skips cancelled events for ignoreCancelled handlers.
        for (Handler handler : List.copyOf(handlers)) {
            if (handler.plugin.isEnabled() && handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException e) {
                    report("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Runs the queued tasks in order, and those they queue (delays are not counted). */
    void drain() {
        for (Task task; (task = tasks.poll()) != null; ) {
            try {
                if (task.plugin.isEnabled()) {
                    task.runnable.run();
                }
            } catch (Throwable e) {
                report("Task of " + task.plugin.getName() + " generated an exception", e);
            }
        }
    }

    // ---- org.bukkit.Server ----

    @Override public String getName() { return mode == Mode.PAPER ? "Paper" : "CraftBukkit"; }
    /**
     * A fixed string; a real server reports its own build.
     */
    @Override public String getVersion() { return "stand-in (MC: 1.20.4)"; }
    /**
     * Always false; a real server reads online-mode from server.properties.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(players.values()); }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public ServicesManager getServicesManager() { return pluginManager; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public CommandMap getCommandMap() { return commandMap; }
    @Override public Inventory createInventory(InventoryHolder owner, int size, Component title) { return window(size, title); }
    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) { return window(size, title); }

    /** The online player whose name starts with the given one (any case), the closest first. */
    @Override
    public Player getPlayer(String name) {
        String wanted = name.toLowerCase(Locale.ROOT);
        return players.values().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(wanted))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    private Box window(int size, Object title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new Box(size, title);
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print(Text.plain(message)); }
        @Override public void sendMessage(Component message) { print(Text.plain(message)); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
    }

    private final class Plugins implements PluginManager, ServicesManager {
        @Override
        public Plugin getPlugin(String name) {
            return name.equals("Vault") ? vault : plugin != null && name.equals(plugin.getName()) ? plugin : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
            // Only an Economy, backed by the bank, is offered, and only when Vault is present; a
            // real server returns whatever provider a plugin registered for the service.
            return service == Economy.class && vault != null ? new RegisteredServiceProvider<>((T) bank) : null;
        }

        /** Every @EventHandler method of the listener, by name. */
        @Override
        public void registerEvents(Listener listener, Plugin owner) {
            // Only methods declared by the listener's own class are scanned. Bukkit also scans its
            // inherited public methods and refuses registration while the plugin is not enabled.
            Method[] methods = listener.getClass().getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    handlers.add(new Handler(owner, listener, method));
                }
            }
        }

        /** onDisable, then the plugin's listeners and tasks are dropped. */
        @Override
        public void disablePlugin(Plugin target) {
            if (target == plugin && plugin.isEnabled()) {
                plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                try {
                    loader.setEnabled(false);
                } catch (Throwable e) {
                    report("Error occurred while disabling " + plugin.getName(), e);
                }
                handlers.removeIf(handler -> handler.plugin == target);
                tasks.removeIf(task -> task.plugin == target);
            }
        }
    }

    private final class Scheduler implements BukkitScheduler {
        /**
         * The delay argument is dropped and the task is queued like runTask; Bukkit waits that
         * many ticks.
         */
        @Override public BukkitTask runTaskLater(Plugin owner, Runnable runnable, long delay) { return runTask(owner, runnable); }

        @Override
        public BukkitTask runTask(Plugin owner, Runnable runnable) {
            Task task = new Task(owner, runnable);
            tasks.add(task);
            return task;
        }
    }

    private final class Commands implements CommandMap {
        @Override public Command getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

        /** The command under its name and aliases, each also as "prefix:label"; false if its name was taken. */
        @Override
        public boolean register(String fallbackPrefix, Command command) {
            // Existing labels are never replaced here. Bukkit always sets "prefix:label" and lets
            // a command's name take over a label held only as another command's alias.
            boolean free = !commands.containsKey(command.getName().toLowerCase(Locale.ROOT));
            List<String> labels = new ArrayList<>(command.getAliases());
            labels.add(0, command.getName());
            for (String label : labels) {
                commands.putIfAbsent(label.toLowerCase(Locale.ROOT), command);
                commands.putIfAbsent((fallbackPrefix + ":" + label).toLowerCase(Locale.ROOT), command);
            }
            return free;
        }
    }
}
