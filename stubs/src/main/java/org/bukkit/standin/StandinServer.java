// Stand-in for a Minecraft server: loads the plug-in, fires its events and reads a console.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, PluginManager, BukkitScheduler {

    public final Sender console = new Sender("console", null);
    public final String name;
    public final File dataFolder;
    public final Map<String, PluginCommand> commands = new HashMap<>();

    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    // Each task with the tick it is due next and its period
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private long tick;
    private long lag;

    /**
     * Enables the plug-in of plugin.yml, its data in folder/plugins/NAME.
     */
    public StandinServer(File folder) throws Exception {
        Bukkit.setServer(this);
        final Map<String, Object> description;
        try (InputStream in = StandinServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        this.name = (String) description.get("name");
        this.dataFolder = new File(folder, "plugins/" + this.name);
        final JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            this.commands.put((String) command, new PluginCommand((String) command, plugin) { });
        }
        plugin.onEnable();
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return this.players.values();
    }

    @Override
    public int broadcastMessage(String message) {
        this.players.values().forEach(player -> player.sendMessage(message));
        this.console.sendMessage(message);
        return this.players.size();
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Keeps only public handler methods, each mapped to one listener, so a second listener of
        // the same class takes over its methods. Bukkit also registers non-public handlers and
        // calls every listener.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                this.handlers.put(method, listener);
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Map.Entry<Method, Listener> handler : this.handlers.entrySet()) {
                final EventHandler annotation = handler.getKey().getAnnotation(EventHandler.class);
                if (annotation.priority() != priority || !handler.getKey().getParameterTypes()[0].isInstance(event)
                        || annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                    continue;
                }
                // An exception from a handler stops the event here as an IllegalStateException;
                // Bukkit logs it and goes on to the next handler.
                try {
                    handler.getKey().invoke(handler.getValue(), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Tasks are keyed by the Runnable, so scheduling the same one again replaces its entry,
        // where Bukkit would run both. The task returned cannot be cancelled.
        this.tasks.put(task, new long[] {this.tick + delay, period});
        return new BukkitTask() { };
    }

    public void tick() throws InterruptedException {
        this.tick++;
        for (Map.Entry<Runnable, long[]> task : new ArrayList<>(this.tasks.entrySet())) {
            if (task.getValue()[0] <= this.tick) {
                task.getValue()[0] += task.getValue()[1];
                task.getKey().run();
            }
        }
        Thread.sleep(this.lag);
    }

    public StandinPlayer join(String name, String... permissions) {
        final StandinPlayer player = new StandinPlayer(name, new HashSet<>(Arrays.asList(permissions)));
        this.players.put(name, player);
        return player;
    }

    public void quit(Player player) {
        this.callEvent(new PlayerQuitEvent(player, null));
        this.players.remove(player.getName());
    }

    public void command(CommandSender sender, String line) {
        final String[] words = line.substring(1).split(" ");
        final PluginCommand command = this.commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public Block block(int x, int y, int z) {
        return new Block() {
            @Override
            public Material getType() {
                return StandinServer.this.blocks.getOrDefault(Arrays.asList(x, y, z), Material.AIR);
            }

            @Override
            public Chunk getChunk() {
                return (chunkX, chunkY, chunkZ) -> StandinServer.this.block(Math.floorDiv(x, 16) * 16 + chunkX, chunkY, Math.floorDiv(z, 16) * 16 + chunkZ);
            }

            @Override
            public Location getLocation() {
                return new Location(null, x, y, z);
            }
        };
    }

    public boolean place(Player player, Material type, int x, int y, int z) {
        final Material old = this.blocks.put(Arrays.asList(x, y, z), type);
        final BlockPlaceEvent event = new BlockPlaceEvent(this.block(x, y, z), player);
        this.callEvent(event);
        if (event.isCancelled()) {
            this.blocks.put(Arrays.asList(x, y, z), old == null ? Material.AIR : old);
        }
        return !event.isCancelled();
    }

    public boolean click(Player player, Action action, int x, int y, int z) {
        final PlayerInteractEvent event = new PlayerInteractEvent(player, action, this.block(x, y, z));
        this.callEvent(event);
        return !event.isCancelled();
    }

    public int redstone(int x, int y, int z) {
        final BlockRedstoneEvent event = new BlockRedstoneEvent(this.block(x, y, z), 0, 15);
        this.callEvent(event);
        return event.getNewCurrent();
    }

    private void run(String line) {
        final String[] words = line.trim().split(" +");
        final StandinPlayer player = this.players.get(words[0]);
        try {
            if (words[0].equals("join")) {
                this.join(words[1], Arrays.copyOfRange(words, 2, words.length));
            } else if (words[0].equals("quit")) {
                this.quit(this.players.get(words[1]));
            } else if (words[0].equals("lag")) {
                this.lag = Long.parseLong(words[1]);
            } else if (words[1].startsWith("/")) {
                this.command(words[0].equals("console") ? this.console : player, line.substring(line.indexOf('/')));
            } else {
                final int x = Integer.parseInt(words[words.length - 3]);
                final int y = Integer.parseInt(words[words.length - 2]);
                final int z = Integer.parseInt(words[words.length - 1]);
                if (words[0].equals("redstone")) {
                    System.out.println("current " + this.redstone(x, y, z));
                } else if (words[1].equals("place")) {
                    System.out.println(this.place(player, Material.valueOf(words[2]), x, y, z) ? "placed" : "cancelled");
                } else {
                    System.out.println(this.click(player, Action.valueOf(words[2]), x, y, z) ? "allowed" : "cancelled");
                }
            }
        } catch (RuntimeException e) {
            System.out.println("Lines: join NAME [PERMISSION ...] | quit NAME | NAME /COMMAND [ARGS ...] (NAME may be console)"
                    + " | NAME place MATERIAL X Y Z | NAME click ACTION X Y Z | redstone X Y Z | lag MS");
        }
    }

    /**
     * Ticks 20 times a second and between ticks runs the lines typed, until the input ends.
     */
    public static void main(String[] args) throws Exception {
        final StandinServer server = new StandinServer(new File("."));
        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final String end = new String();
        final Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add);
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            final long start = System.currentTimeMillis();
            server.tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line == end) {
                    return;
                }
                server.run(line);
            }
            Thread.sleep(Math.max(0, start + 50 - System.currentTimeMillis()));
        }
    }

    /**
     * Prints and keeps each message. Without a set of permissions it has them all.
     */
    public static class Sender implements CommandSender {

        public final List<String> messages = new ArrayList<>();
        private final String name;
        private final Set<String> permissions;

        Sender(String name, Set<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + this.name + "] " + message);
            this.messages.add(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return this.permissions == null || this.permissions.contains(name);
        }

        @Override
        public String getName() {
            return this.name;
        }
    }

    public static class StandinPlayer extends Sender implements Player {

        StandinPlayer(String name, Set<String> permissions) {
            super(name, permissions);
        }

        @Override
        public UUID getUniqueId() {
            // Always the offline-mode id built from the name, so a player who rejoins under that
            // name keeps it.
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + this.getName()).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent component) {
                    // Flattens the component to its text and click value instead of sending a
                    // clickable message.
                    StandinPlayer.this.sendMessage(component.toPlainText() + " (click: " + component.getClickEvent().getValue() + ")");
                }
            };
        }
    }
}
