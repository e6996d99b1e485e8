/*
 * Stand-in for a Paper server, the host's part only: it is not Paper and rebuilds none of it. It
 * loads each jar in ./plugins in a class loader of its own from its plugin.yml and enables it,
 * holds three generated worlds, runs scheduled tasks by ticks, hands events to the listeners'
 * @EventHandler methods, and reads console lines until "stop" or the end of input; the README lists
 * the console lines.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    public static final int VIEW_DISTANCE = 4;
    private static PluginEntry loading;

    final PrintStream out;
    private final List<World> worlds = List.of(
            new StandInWorld(this, "world", World.Environment.NORMAL),
            new StandInWorld(this, "world_nether", World.Environment.NETHER),
            new StandInWorld(this, "world_the_end", World.Environment.THE_END));
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<PluginEntry> entries = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private long currentTick;

    public StandInServer(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(Files.createDirectories(Path.of("plugins")), "*.jar")) {
            for (Path jar : jars) {
                try {
                    server.load(new URLClassLoader(new URL[]{jar.toUri().toURL()}, StandInServer.class.getClassLoader()));
                } catch (Exception exception) {
                    server.out.println("Could not load " + jar + ": " + exception);
                }
            }
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            server.out.println("> " + line);
            try {
                server.console(line);
            } catch (RuntimeException exception) {
                server.out.println("Error: " + exception);
            }
        }
        server.stop();
    }

    /**
     * Reads plugin.yml through the loader, creates the main class, then enables the plugin; an
     * exception from onEnable is logged and the plugin is disabled, as on Paper.
     */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        PluginEntry entry = new PluginEntry(this, String.valueOf(description.get("name")));
        for (String name : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            entry.commands.put(name.toLowerCase(Locale.ROOT), new HostCommand());
        }
        loading = entry;
        try {
            entry.plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                    .getDeclaredConstructor().newInstance();
        } finally {
            loading = null;
        }
        entries.add(entry);
        plugins.put(entry.name, entry.plugin);
        entry.logger.info("Enabling " + entry.name);
        entry.enabled = true;
        try {
            // Paper calls each plugin's onLoad before enabling it, but this loader goes straight
            // to onEnable.
            entry.plugin.onEnable();
        } catch (RuntimeException | LinkageError exception) {
            entry.logger.log(Level.SEVERE, "Error occurred while enabling " + entry.name, exception);
            disable(entry);
        }
    }

    public void stop() {
        for (PluginEntry entry : entries) {
            disable(entry);
        }
    }

    /**
     * When Paper disables a plugin, it also cancels that plugin's scheduled tasks and unregisters
     * its listeners. Here both are kept, since neither list records which plugin added an entry.
     */
    private void disable(PluginEntry entry) {
        if (entry.enabled) {
            entry.logger.info("Disabling " + entry.name);
            entry.enabled = false;
            entry.plugin.onDisable();
        }
    }

    /**
     * Runs one console line; the README lists them. Anything that is not one of the server's own
     * lines is a plugin command, run as the console.
     */
    public void console(String line) {
        String[] words = line.strip().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> {
                StandInPlayer player = players.computeIfAbsent(words[1], name -> new StandInPlayer(this, name));
                player.moveTo(worlds.get(0), 0.5, 64, 0.5);
                player.online = true;
                call(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                call(new PlayerQuitEvent(player(words[1])));
                player(words[1]).online = false;
            }
            case "op" -> player(words[1]).op = true;
            case "tp" -> {
                StandInPlayer player = player(words[1]);
                World world = world(words[2]);
                double x = Double.parseDouble(words[3]);
                double y = Double.parseDouble(words[4]);
                double z = Double.parseDouble(words[5]);
                if (!call(new PlayerMoveEvent(player, player.getLocation(), new Location(world, x, y, z))).isCancelled()) {
                    player.moveTo(world, x, y, z);
                }
            }
            case "setblock" -> world(words[1]).set(number(words[2]), number(words[3]), number(words[4]),
                    Material.valueOf(words[5].toUpperCase(Locale.ROOT)));
            case "break" -> {
                StandInPlayer player = player(words[1]);
                StandInWorld world = (StandInWorld) player.getWorld();
                Block block = world.blockAt(number(words[2]), number(words[3]), number(words[4]));
                if (!call(new BlockBreakEvent(block, player)).isCancelled()) {
                    world.set(block.getX(), block.getY(), block.getZ(), Material.AIR);
                }
            }
            case "tick" -> tick(number(words[1]));
            case "sudo" -> dispatch(player(words[1]), rest(line));
            case "tab" -> out.println(complete(words[1].equals("console") ? console : player(words[1]), rest(line)));
            default -> dispatch(console, line.strip());
        }
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (!task.cancelled && task.next == currentTick) {
                    // An exception from a task leaves tick at this point and skips the remaining
                    // tasks, where Paper's scheduler logs it and carries on.
                    task.run.run();
                    task.next += task.period;
                    task.cancelled |= task.period == 0;
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        // Unlike Bukkit's PluginCommand, no permission is tested before the executor runs, a false
        // result from onCommand prints no usage message, and a command whose executor was never
        // set fails here instead of falling back to the owning plugin's onCommand.
        PluginCommand command = command(words[0]);
        ((HostCommand) command).executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private List<String> complete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = command(words[0]);
        // Paper falls back to the executor when it is a TabCompleter and otherwise to the names of
        // online players, while here a command with no completer set fails.
        return ((HostCommand) command).completer.onTabComplete(
                sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand command(String label) {
        for (PluginEntry entry : entries) {
            PluginCommand command = entry.commands.get(label.toLowerCase(Locale.ROOT));
            if (command != null && entry.enabled) {
                return command;
            }
        }
        throw new IllegalArgumentException("Unknown command: " + label);
    }

    // The command line after the second word, with its spaces kept for tab completion.
    private static String rest(String line) {
        return line.stripLeading().split("\\s+", 3)[2];
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    private StandInWorld world(String name) {
        return (StandInWorld) worlds.stream().filter(world -> world.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No world " + name));
    }

    private <E extends Event> E call(E event) {
        for (Listener listener : List.copyOf(listeners)) {
            // Only public methods are examined, while Bukkit also finds non-public handlers
            // declared on the listener's own class. The EventHandler priority is ignored, so
            // handlers run in registration order.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)
                        || handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                    continue;
                }
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException exception) {
                    // An exception thrown by a handler arrives wrapped and is rethrown, which ends
                    // the dispatch, whereas Bukkit logs it and still passes the event to the
                    // remaining handlers.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), exception);
                }
            }
        }
        return event;
    }

    public List<StandInPlayer> onlinePlayers() {
        return players.values().stream().filter(player -> player.online).toList();
    }

    public void unregisterAll(Listener listener) {
        listeners.remove(listener);
    }

    public JavaPlugin providingPlugin(Class<?> clazz) {
        return entries.stream().filter(entry -> entry.plugin.getClass().getClassLoader() == clazz.getClassLoader())
                .map(entry -> entry.plugin).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(clazz + " is not provided by a plugin"));
    }

    public static PluginEntry loading() {
        if (loading == null) {
            throw new IllegalStateException("Only the server's plugin loader creates a JavaPlugin");
        }
        return loading;
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, so a disabled plugin can register a listener, which
        // Bukkit refuses.
        listeners.add(listener);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1, period));
    }

    /**
     * The run methods drop their plugin argument, so a disabled plugin can schedule tasks here,
     * where Paper throws.
     */
    private BukkitTask schedule(Runnable run, long delay, long period) {
        Task task = new Task(run, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /**
     * What the server knows of one plugin: its name and logger, its commands from plugin.yml, and
     * whether it is enabled. JavaPlugin reads it.
     */
    public static final class PluginEntry {
        public final Server server;
        public final Logger logger = Logger.getAnonymousLogger();
        public final Map<String, PluginCommand> commands = new HashMap<>();
        public boolean enabled;
        private final String name;
        private JavaPlugin plugin;

        private PluginEntry(StandInServer server, String name) {
            this.server = server;
            this.name = name;
            logger.setUseParentHandlers(false);
            logger.addHandler(new Handler() {
                @Override
                public void publish(LogRecord record) {
                    server.out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                            + (record.getThrown() == null ? "" : " " + record.getThrown()));
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            });
        }
    }

    private static final class HostCommand extends PluginCommand {
        private CommandExecutor executor;
        private TabCompleter completer;

        @Override
        public void setExecutor(CommandExecutor executor) {
            this.executor = executor;
        }

        @Override
        public void setTabCompleter(TabCompleter completer) {
            this.completer = completer;
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable run;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable run, long next, long period) {
            this.run = run;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
