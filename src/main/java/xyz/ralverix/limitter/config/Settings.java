/*
 * Declares the configuration schema: one shared instance, IMP, whose nested SETTINGS section holds
 * permissions, messages, cooldowns, the per-chunk limit, the TPS threshold, redstone block names
 * and two runtime toggles, each defaulting to its field initializer. The command and the listener
 * read these public fields directly, and the command also changes them.
 */
package xyz.ralverix.limitter.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Settings extends Config {

    /**
     * Final, so every class reaches the same object through Settings.IMP.
     */
    @Ignore
    public final static Settings IMP = new Settings();

    @Comment("RedstoneGuard - redstone limitter for your minecraft server")
    @Create
    public SETTINGS SETTINGS;

    /**
     * Loads the file, then saves it; the plugin calls this once at startup.
     */
    public void reload(File file) {
        load(file);
        save(file);
    }

    @Comment("Do not use '\\ n', use %nl%")
    public static class SETTINGS {
        public String REDSTONEGUARD_COMMAND_PERMISSION = "redstoneguard.command";

        @Comment("Should staff members not receive the notifications about lever spam?")
        public boolean DISABLE_LEVER_SPAM_NOTIFICATION = false;

        @Comment("Permission for staff members to get notification when tps go down to 18.9 and when redstone is disabled")
        public String NOTIFICATION_PERMISSION = "redstoneguard.notification";

        /**
         * {TPS} is replaced with the last TPS sample, and & codes are turned into colors when the
         * message is sent.
         */
        public String NOTIFICATION_MESSAGE_TPS = "&4Warning! &cServer tps went down to &7{TPS}&c, disabled redstone until server does not lag!";
        public String NOTIFICATION_LEVER_SPAM = "&4Warning! &cPlayer &7{PLAYER} &cis spamming with lever!";
        public String NOTIFICATION_REDSTONE_TORCH_SPAM = "&4Warning! &cPlayer &7{PLAYER} &cis spamming with redstone torch!";
        /**
         * These texts are fixed strings; changing the cooldown seconds below does not change them.
         */
        public String COOLDOWN_LEVER = "&4Error! &cYou have to wait 2 seconds to use lever!";
        public String COOLDOWN_REDSTONE_TORCH = "&4Error! &cYou have to wait 2 seconds to use redstone torch!";

        /**
         * Seconds; the listener multiplies this by 1000 and measures from the player's last
         * allowed lever or torch use.
         */
        @Comment("Cooldown for using lever and redstone torch")
        public int COOLDOWN_LEVER_SECONDS = 2;

        @Comment("Cooldown for using lever and redstone torch")
        public int COOLDOWN_REDSTONE_TORCH_SECONDS = 2;

        /**
         * Counted across the whole chunk width but only 10 layers below and above the placed
         * block, including the placed block itself.
         */
        @Comment("Max redstone blocks per chunk")
        public int MAX_REDSTONE_PER_CHUNK = 20;
        public String MAX_REDSTONE_PER_CHUNK_MESSAGE = "&4Error! &cYou can't place more than 20 redstones per chunk!";

        @Comment("Redstone will be disabled when tps go down to 18.9")
        public double REDSTONE_DISABLE_BELOW_TPS = 18.9;

        /**
         * Compared with Material names exactly and case-sensitively, so names a server version
         * lacks never match. Torch names here are counted by the chunk scan, but a placed torch
         * goes through the cooldown instead.
         */
        @Comment("List of blocks that are limited to 20 per chunk (in total)")
        public List<String> REDSTONE_BLOCKS = Arrays.asList(
                "REDSTONE",
                "REDSTONE_TORCH_ON",
                "REDSTONE_TORCH_OFF",
                "DIODE",
                "DIODE_BLOCK_OFF",
                "DIODE_BLOCK_ON",
                "REDSTONE_COMPARATOR",
                "REDSTONE_COMPARATOR_OFF",
                "REDSTONE_COMPARATOR_ON",
                "REDSTONE_WIRE",
                "REDSTONE_TORCH",
                "REPEATER",
                "COMPARATOR"
        );

        @Comment("You can use it to disable redstone completely if you want. You can also do that with: /redstoneguard")
        public boolean DISABLE_REDSTONE_COMPLETELY = false;

        @Comment("List of players that disabled notifications with /redstoneguard notify")
        public List<String> DISABLE_NOTIFICATIONS_UUIDS = new ArrayList<>();
    }
}
