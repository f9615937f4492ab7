/*
 * Runs the plug-in end to end. Each test builds a StandinServer over a fresh temporary folder,
 * which enables the plug-in with its data under plugins/NAME. The test then drives commands, block
 * placements, clicks, redstone changes and ticks through that server. It checks the return values,
 * the messages each sender kept, settings.yml and Settings.IMP. Settings.IMP is static and shared
 * by every test, so start() resets it, and a test may also change it directly to set up a case.
 */
package xyz.ralverix.limitter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.event.block.Action;
import org.bukkit.standin.StandinServer;
import org.bukkit.standin.StandinServer.StandinPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xyz.ralverix.limitter.config.Settings;

class LimitterPluginTest {

    @TempDir
    File folder;

    private StandinServer server;
    private StandinPlayer admin;
    private StandinPlayer staff;
    private StandinPlayer steve;

    @BeforeEach
    void start() throws Exception {
        // Config.load keeps the values in memory when settings.yml is absent, so without a new
        // section one test's changes could carry into the next.
        Settings.IMP.SETTINGS = new Settings.SETTINGS();
        this.server = new StandinServer(this.folder);
        // Admin holds both permissions, Staff only the notification one and Steve none.
        this.admin = this.server.join("Admin", "redstoneguard.command", "redstoneguard.notification");
        this.staff = this.server.join("Staff", "redstoneguard.notification");
        this.steve = this.server.join("Steve");
    }

    // Edits settings.yml and gives what it then holds
    private String settings(String from, String to) throws Exception {
        final Path file = new File(this.server.dataFolder, "settings.yml").toPath();
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(from, to).getBytes(StandardCharsets.UTF_8));
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static String last(StandinPlayer player) {
        // Throws when the player has no messages yet.
        return player.messages.get(player.messages.size() - 1);
    }

    @Test
    void editsApplyAfterRestartAndReload() throws Exception {
        // The edit goes into the file the first server wrote. The second server on the same folder
        // must read it, and the whole number 19 must land in the double field.
        this.settings("TPS: 18.9", "TPS: 19");
        this.server = new StandinServer(this.folder);
        assertEquals(19, Settings.IMP.SETTINGS.REDSTONE_DISABLE_BELOW_TPS);
        // The comment must stay right above its key, two spaces in under the section, as
        // Config.write indents it.
        assertTrue(this.settings("PER_CHUNK: 20", "PER_CHUNK: 5").contains("# Max redstone blocks per chunk\n  MAX"));

        // A reload, with no restart, must pick up the second edit.
        this.server.command(this.admin, "/redstoneguard reload");
        assertEquals(5, Settings.IMP.SETTINGS.MAX_REDSTONE_PER_CHUNK);
        assertTrue(last(this.admin).endsWith("Reloaded!"));
    }

    @Test
    void settingsKeepEveryKindOfValue() throws Exception {
        final File file = new File(this.folder, "settings.yml");
        Settings.IMP.SETTINGS.REDSTONE_DISABLE_BELOW_TPS = 15.5;
        Settings.IMP.SETTINGS.DISABLE_LEVER_SPAM_NOTIFICATION = true;
        Settings.IMP.SETTINGS.REDSTONE_BLOCKS = Arrays.asList("LEVER");
        // On save the single quote is doubled inside the quotes and the line break is stored as
        // %nl%, and load undoes both.
        Settings.IMP.SETTINGS.COOLDOWN_LEVER = "&4It's {PLAYER}: \"wait\"\nnow";
        Settings.IMP.save(file);
        // A fresh section before load, so the asserts can only pass on values read back from the
        // file.
        Settings.IMP.SETTINGS = new Settings.SETTINGS();
        Settings.IMP.load(file);
        assertEquals(15.5, Settings.IMP.SETTINGS.REDSTONE_DISABLE_BELOW_TPS);
        assertTrue(Settings.IMP.SETTINGS.DISABLE_LEVER_SPAM_NOTIFICATION);
        assertEquals(Arrays.asList("LEVER"), Settings.IMP.SETTINGS.REDSTONE_BLOCKS);
        assertEquals("&4It's {PLAYER}: \"wait\"\nnow", Settings.IMP.SETTINGS.COOLDOWN_LEVER);
        final String yaml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The SETTINGS class comment comes before its key, and the double quote is kept as it is.
        assertTrue(yaml.contains("# Do not use '\\ n', use %nl%\nSETTINGS:\n") && yaml.contains("wait\"%nl%now"));
    }

    @Test
    void usageAndPermission() {
        this.server.command(this.admin, "/redstoneguard");
        this.server.command(this.admin, "/redstoneguard foo");
        // The bare command and an unknown argument must give the same usage text, which lists
        // notify.
        assertEquals(this.admin.messages.get(0), last(this.admin));
        assertTrue(last(this.admin).contains("/redstoneguard notify"));

        this.server.command(this.staff, "/redstoneguard toggle");
        // The console has every permission, yet it must get no reply, and the flag must stay off.
        this.server.command(this.server.console, "/redstoneguard toggle");
        assertTrue(last(this.staff).contains("You have no permission!"));
        assertTrue(this.server.console.messages.isEmpty());
        assertFalse(Settings.IMP.SETTINGS.DISABLE_REDSTONE_COMPLETELY);
    }

    @Test
    void toggleCutsRedstone() throws Exception {
        this.server.command(this.admin, "/redstoneguard toggle");
        // With redstone off, the current asked for is set to 0, and the new state is in
        // settings.yml at once.
        assertEquals(0, this.server.redstone(0, 64, 0));
        assertTrue(this.settings("", "").contains("DISABLE_REDSTONE_COMPLETELY: true"));
        this.server.command(this.admin, "/redstoneguard toggle");
        assertEquals(15, this.server.redstone(0, 64, 0));
        assertTrue(last(this.admin).endsWith("Redstone enabled!"));
    }

    @Test
    void notifyMutesTheStaffMember() throws Exception {
        this.server.command(this.admin, "/redstoneguard notify");
        // The admin's id goes into DISABLE_NOTIFICATIONS_UUIDS as a quoted list item. The second
        // torch then warns Staff, while the admin's last message is still the notify reply.
        assertTrue(this.settings("", "").contains("- '" + this.admin.getUniqueId() + "'"));
        this.server.place(this.steve, Material.REDSTONE_TORCH, 0, 64, 0);
        this.server.place(this.steve, Material.REDSTONE_TORCH, 1, 64, 0);
        assertTrue(last(this.staff).contains("spamming"));
        assertTrue(last(this.admin).endsWith("Disabled notifications"));

        this.server.command(this.admin, "/redstoneguard notify");
        // Notify again takes the id out, and the empty list is written as [].
        assertTrue(this.settings("", "").contains("DISABLE_NOTIFICATIONS_UUIDS: []"));
    }

    @Test
    void lowTpsCutsRedstone() throws Exception {
        // Ticking every 40 ms gives about 25 ticks a second, so redstone stays on. Every 200 ms
        // gives about 5, below the 18.9 written by default, so the current is cut.
        this.tickFor(40);
        assertEquals(15, this.server.redstone(0, 64, 0));
        this.tickFor(200);
        assertEquals(0, this.server.redstone(0, 64, 0));
    }

    private void tickFor(long millisPerTick) throws Exception {
        // Each pass ticks once, then sleeps, and the loop lasts about 5.1 seconds of wall time.
        for (final long end = System.currentTimeMillis() + 5_100; System.currentTimeMillis() < end; Thread.sleep(millisPerTick)) {
            this.server.tick();
        }
    }

    @Test
    void torchCooldown() {
        assertTrue(this.server.place(this.steve, Material.REDSTONE_TORCH, 0, 64, 0));
        // A second torch right away is refused, and the server puts the old air back.
        assertFalse(this.server.place(this.steve, Material.REDSTONE_TORCH, 1, 64, 0));
        assertEquals(Material.AIR, this.server.block(1, 64, 0).getType());
        assertTrue(last(this.steve).endsWith("use redstone torch!"));
        // Staff get the clickable warning as plain text followed by its click command.
        assertTrue(last(this.staff).endsWith("spamming with redstone torch! (click: /tp Steve)"));
    }

    @Test
    void redstonePerChunk() {
        Settings.IMP.SETTINGS.MAX_REDSTONE_PER_CHUNK = 3;
        // Above, below, in the next chunks and a block not listed: none of them count
        for (int[] at : new int[][] {{0, 75, 0}, {0, 53, 0}, {16, 64, 0}, {-1, 64, 0}, {1, 64, 0}, {2, 74, 0}, {15, 54, 15}}) {
            // (1,64,0) is stone and the rest are repeaters. Of these only (2,74,0) and (15,54,15)
            // are expected to count, which puts the counted band at y 54 to 74 within chunk x and
            // z 0 to 15.
            assertTrue(this.server.place(this.steve, at[0] == 1 ? Material.STONE : Material.REPEATER, at[0], at[1], at[2]));
        }
        // With two counted, this wire makes three and is allowed; the next one would go past the
        // limit of 3 and is refused.
        assertTrue(this.server.place(this.steve, Material.REDSTONE_WIRE, 3, 64, 3));
        assertFalse(this.server.place(this.steve, Material.REDSTONE_WIRE, 4, 64, 4));
        assertTrue(last(this.steve).endsWith("more than 20 redstones per chunk!"));
    }

    @Test
    void leverCooldownAndQuit() {
        this.server.place(this.steve, Material.LEVER, 0, 64, 0);
        // Only right clicks on the lever block are expected to count. A left click and a right
        // click on air at (1,64,0) both pass, and the next right click on the lever falls within
        // the cooldown.
        assertTrue(this.server.click(this.steve, Action.RIGHT_CLICK_BLOCK, 0, 64, 0));
        assertTrue(this.server.click(this.steve, Action.LEFT_CLICK_BLOCK, 0, 64, 0));
        assertTrue(this.server.click(this.steve, Action.RIGHT_CLICK_BLOCK, 1, 64, 0));
        assertFalse(this.server.click(this.steve, Action.RIGHT_CLICK_BLOCK, 0, 64, 0));
        assertTrue(last(this.steve).endsWith("use lever!"));
        assertTrue(last(this.staff).endsWith("spamming with lever! (click: /tp Steve)"));

        // With the lever notice off, the click is still refused, but Staff hear nothing.
        Settings.IMP.SETTINGS.DISABLE_LEVER_SPAM_NOTIFICATION = true;
        this.staff.messages.clear();
        assertFalse(this.server.click(this.steve, Action.RIGHT_CLICK_BLOCK, 0, 64, 0));
        assertTrue(this.staff.messages.isEmpty());

        // Quitting must clear the cooldown: the new Steve has the same id, built from the name,
        // yet may click at once.
        this.server.quit(this.steve);
        assertTrue(this.server.click(this.server.join("Steve"), Action.RIGHT_CLICK_BLOCK, 0, 64, 0));
    }
}
