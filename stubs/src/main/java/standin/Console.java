// Stand-in for the server's console, the runnable jar's main: starts the stand-in server on a plugin and runs
// the lines typed on standard input, printing the server log and what players see.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;

public final class Console {
    private static final String USAGE =
            "usage: java -jar stand-in-server.jar [--paper|--spigot] [--no-vault] [--dir FOLDER] PLUGIN_JAR";

    private Console() { }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer.Mode mode = StandInServer.Mode.PAPER;
        boolean vault = true;
        Path dir = Path.of("run");
        Path plugin = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--paper" -> mode = StandInServer.Mode.PAPER;
                case "--spigot" -> mode = StandInServer.Mode.SPIGOT;
                case "--no-vault" -> vault = false;
                case "--dir" -> dir = Path.of(args[++i]);
                default -> plugin = Path.of(args[i]);
            }
        }
        if (plugin == null) {
            System.err.println(USAGE);
            System.exit(2);
        }
        StandInServer server = StandInServer.start(mode, plugin, dir, vault, out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (!line.isBlank()) {
                out.println("> " + line);
                try {
                    run(server, line, out);
                } catch (RuntimeException e) {
                    out.println("error: " + e.getMessage());
                }
            }
        }
        server.stop();
        System.exit(0);
    }

    private static void run(StandInServer server, String line, PrintStream out) {
        String[] words = line.strip().split("\\s+");
        String first = words[0];
        switch (first) {
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "perm" -> server.player(words[1]).grant(words[2]);
            case "money" -> {
                if (words.length > 2) {
                    server.setBalance(words[1], Double.parseDouble(words[2]));
                }
                out.println("[money] " + words[1] + ": " + server.balance(words[1]));
            }
            case "give" -> server.player(words[1]).give(Material.valueOf(words[2].toUpperCase(Locale.ROOT)),
                    words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "offhand" -> server.player(words[1]).offHand(Material.valueOf(words[2].toUpperCase(Locale.ROOT)),
                    words.length > 3 ? Integer.parseInt(words[3]) : 1);
            case "inv" -> {
                out.println("[" + words[1] + "] inventory:");
                server.player(words[1]).inventory().forEach(slot -> out.println("[" + words[1] + "]   " + slot));
            }
            case "tab" -> {
                String rest = line.stripLeading().substring(3).stripLeading();
                int space = rest.indexOf(' ');
                String who = rest.substring(0, space);
                CommandSender sender = who.equals("console") ? server.getConsoleSender() : server.player(who);
                out.println("[tab] " + server.tab(sender, rest.substring(space + 1)));
            }
            default -> {
                if (first.endsWith(":") && first.length() > 1) {
                    StandInPlayer player = server.player(first.substring(0, first.length() - 1));
                    String text = line.substring(line.indexOf(':') + 1).strip();
                    if (text.startsWith("/")) {
                        player.command(text);
                    } else {
                        player.chat(text);
                    }
                } else if (words.length >= 3 && words[1].equals("click") && server.online(first)) {
                    server.player(first).click(Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
                } else if (words.length == 4 && words[1].equals("key") && server.online(first)) {
                    server.player(first).key(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                } else if (words.length == 2 && words[1].equals("close") && server.online(first)) {
                    server.player(first).closeInventory();
                } else {
                    server.console(line.strip());
                }
            }
        }
    }
}
