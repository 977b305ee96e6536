/*
 * Drives the stub Server with the lines its console would read, then checks the trace files the
 * plugin writes under a temporary folder. Each test gets a fresh server with the plugin loaded
 * from the test class path. Settings change by editing config.yml text and then sending a reload
 * command, so lines sent before that reload still see the old values. Tests end with stop, which
 * runs the plugin's onDisable before the files are read.
 */
package me.syvirex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyviRexTest {

    /**
     * Read once when the class loads; in a path, LocalDate prints as yyyy-MM-dd, which is the
     * daily folder name the tests expect.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @TempDir
    Path dir;
    private Server server;
    private SyviRex plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir.toFile());
        // The server is rooted at the temp folder, so the plugin's data goes to
        // dir/plugins/SyviRex.
        plugin = (SyviRex) server.load(getClass().getClassLoader());
    }

    private void run(String... lines) {
        for (String line : lines) server.run(line);
    }

    private void config(String from, String to) throws IOException {
        Path config = dir.resolve("plugins/SyviRex/config.yml");
        // A plain text replace: if from is absent, the file stays as it was, and no edit takes
        // effect until a reload command.
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    // A trace file without the time of day, or "" if there is none.
    private String read(String folder, Object period, String name) throws IOException {
        // This is the same name-based UUID the stub server gives a player, so the path matches the
        // file the plugin made.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Path path = dir.resolve("plugins/SyviRex/logs/" + folder + "/" + period + "/" + (folder.equals("console") ? name : name + "-" + uuid) + ".trace");
        // Every HH:mm:ss becomes T, so a line stamped 12:03:45 compares equal whatever the clock
        // said.
        return Files.exists(path) ? Files.readString(path).replaceAll("\\d\\d:\\d\\d:\\d\\d", "T") : "";
    }

    @Test
    void logsEachPlayersCommandsInOrder() throws IOException {
        assertTrue(Files.exists(dir.resolve("plugins/SyviRex/config.yml")));
        run("Steve: /home", "Alex: /spawn", "Steve: /tp Alex", "stop");
        assertEquals("[T] [world] /home\n[T] [world] /tp Alex\n", read("players", TODAY, "Steve"));
        assertEquals("[T] [world] /spawn\n", read("players", TODAY, "Alex"));
    }

    @Test
    void copiesOpsLinesAndSkipsBypass() throws IOException {
        run("op Steve", "op Alex", "perm Alex syvirex.bypass", "Steve: /home", "Alex: /home", "Bob: /home", "stop");
        assertEquals("[T] [world] /home\n", read("operators", TODAY, "Steve"));
        // Joining both folders checks that Bob's line lands in exactly one of them, and that Alex,
        // who has bypass, appears in neither.
        assertEquals("[T] [world] /home\n", read("players", TODAY, "Bob") + read("operators", TODAY, "Bob"));
        assertEquals("", read("players", TODAY, "Alex") + read("operators", TODAY, "Alex"));
    }

    @Test
    void logsConsoleOnceAnOpReloads() throws IOException {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        // Sent while console logging is still off, so it must not appear.
        run("say one");
        config("log-console: false", "log-console: true");
        // Alex lacks syvirex.reload, so say two stays unlogged. The bare /syvirex gets the usage
        // line. The console's own reload line is not logged either, because its event fires before
        // the new config is read.
        run("Alex: /syvirex reload", "say two", "Alex: /syvirex", "syvirex reload", "say three", "stop");
        System.setOut(stdout);
        assertEquals("[T] [CONSOLE] say three\n[T] [CONSOLE] stop\n", read("console", TODAY, "console"));
        assertTrue(out.toString().contains("You do not have permission") && out.toString().contains("Usage: /syvirex reload"));
    }

    @Test
    void filtersByPrefixAndObeysMasterSwitch() throws IOException {
        config("blacklist: []", "blacklist: [LOGIN]");
        config("whitelist: []", "whitelist: [home, /log]");
        // Expected: /login is dropped by the LOGIN blacklist even though /log would whitelist it,
        // /spawn matches no whitelist entry, and /Home and /logout pass, so matching ignores case
        // and the leading slash.
        run("syvirex reload", "Steve: /login secret", "Steve: /spawn", "Steve: /Home", "Steve: /logout");
        config("enabled: true", "enabled: false");
        run("syvirex reload", "Steve: /home", "stop");
        assertEquals("[T] [world] /Home\n[T] [world] /logout\n", read("players", TODAY, "Steve"));
    }

    @Test
    void logsCancelledOnlyWhenSet() throws IOException {
        // As another plugin would, before SyviRex's MONITOR.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void cancel(PlayerCommandPreprocessEvent event) {
                event.setCancelled(true);
            }
        }, plugin);
        run("Steve: /home");
        config("log-cancelled: false", "log-cancelled: true");
        run("syvirex reload", "Steve: /spawn", "stop");
        assertEquals("[T] [world] /spawn\n", read("players", TODAY, "Steve"));
    }

    @Test
    void rotatesToTheWeekFolder() throws Exception {
        run("Steve: /home");
        // The writer thread picks the folder, so the reload waits for this line.
        while (read("players", TODAY, "Steve").isEmpty()) Thread.sleep(10);
        config("mode: DAILY", "mode: WEEKLY");
        run("syvirex reload", "Steve: /spawn", "stop");
        // ISO week-based year and zero-padded week, as in YYYY-05 for week 5; near New Year the
        // week-based year can differ from the calendar year.
        String week = String.format("%d-%02d", TODAY.get(IsoFields.WEEK_BASED_YEAR), TODAY.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        // The line written before the reload stays in the daily folder.
        assertEquals("[T] [world] /home\n", read("players", TODAY, "Steve"));
        assertEquals("[T] [world] /spawn\n", read("players", week, "Steve"));
    }
}
