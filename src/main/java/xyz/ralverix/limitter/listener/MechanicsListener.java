/*
 * Enforces redstone limits through four event handlers on one shared instance. Redstone current
 * changes are forced to zero while the global switch is on or while the last TPS sample, refreshed
 * at most every five seconds, is below the threshold, with a broadcast at most every five minutes.
 * Torch placements and lever clicks share a per-player timestamp map for cooldowns and alert
 * permitted staff with a clickable /tp message; other listed redstone blocks are capped per chunk
 * near the placed block. Quitting removes the player's timestamp.
 */
package xyz.ralverix.limitter.listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import xyz.ralverix.limitter.config.Settings;
import xyz.ralverix.limitter.util.TpsInfo;

public class MechanicsListener implements Listener {

    /**
     * Time in ms of each player's last allowed lever click or torch placement; one map serves
     * both, so flipping a lever also starts the torch cooldown and the reverse.
     */
    private final Map<UUID, Long> lastLeverUse;
    private final TpsInfo tpsInfo;

    /**
     * Starts at construction, so the first TPS sample is taken no sooner than five seconds after
     * enable, during a redstone event.
     */
    private long lastTpsCheck;
    /**
     * Starts at construction, so no TPS broadcast is sent in the first five minutes.
     */
    private long lastMessageInfo;
    /**
     * Starts at 20 so redstone runs until the first real sample.
     */
    private double lastTps;

    public MechanicsListener() {
        this.lastLeverUse =  new HashMap<>();
        this.tpsInfo = new TpsInfo();

        this.lastTpsCheck = System.currentTimeMillis();
        this.lastMessageInfo = System.currentTimeMillis();
        this.lastTps = 20;
    }

    @EventHandler
    public void onBlockRedStone(final BlockRedstoneEvent event) {
        // Check if redstone should be disabled
        if (Settings.IMP.SETTINGS.DISABLE_REDSTONE_COMPLETELY) {
            // Forcing the new current to 0 keeps the component unpowered; the TPS check is
            // skipped.
            event.setNewCurrent(0);
            return;
        }

        // Check if difference between last tps check and now is greater than 5 seconds
        if (System.currentTimeMillis() - this.lastTpsCheck > 5_000) {
            this.lastTpsCheck = System.currentTimeMillis();
            this.lastTps = tpsInfo.getTPS();
        }

        // Strictly below: with the default 18.9, a sample of exactly 18.9 still lets redstone run.
        if (this.lastTps < Settings.IMP.SETTINGS.REDSTONE_DISABLE_BELOW_TPS) {
            event.setNewCurrent(0);

            // Check how long ago we send tps notification (and avoid message spam)
            if (System.currentTimeMillis() - this.lastMessageInfo > 300_000) {
                Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&',
                        StringUtils.replace(Settings.IMP.SETTINGS.NOTIFICATION_MESSAGE_TPS,
                                "{TPS}",
                                String.valueOf(this.lastTps)
                        )));
                this.lastMessageInfo = System.currentTimeMillis();
            }
        }
    }

    /**
     * MONITOR with ignoreCancelled runs after other handlers and skips placements they already
     * cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onBlockPlace(final BlockPlaceEvent event) {
        final Player player = event.getPlayer();
        final Block block = event.getBlock();

        // Check if block name contain 'REDSTONE_TORCH'
        if (block.getType().name().contains("REDSTONE_TORCH")) {
            // Default 0 makes a player's first use always pass, since now minus 0 exceeds any
            // cooldown.
            final Long lastLeverUse = this.lastLeverUse.getOrDefault(player.getUniqueId(), 0L);
            // Example: with 2 seconds the limit is 2000 ms, so a torch placed 1500 ms after a
            // lever flip is cancelled; a cancelled use does not update the timestamp, so the wait
            // counts from the last allowed use.
            if (System.currentTimeMillis() - lastLeverUse < Settings.IMP.SETTINGS.COOLDOWN_REDSTONE_TORCH_SECONDS * 1_000L) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', Settings.IMP.SETTINGS.COOLDOWN_REDSTONE_TORCH));
                // Notify staff member

                final TextComponent textComponent = new TextComponent(ChatColor.translateAlternateColorCodes('&',
                        StringUtils.replace(Settings.IMP.SETTINGS.NOTIFICATION_REDSTONE_TORCH_SPAM,
                                "{PLAYER}",
                                player.getName()
                        )));

                // Clicking the notification teleports the staff member to the player
                textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tp " + player.getName()));

                // Only players with the notification permission who are not in the opt-out list
                // get the clickable message.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (online.hasPermission(Settings.IMP.SETTINGS.NOTIFICATION_PERMISSION) &&
                            !Settings.IMP.SETTINGS.DISABLE_NOTIFICATIONS_UUIDS.contains(online.getUniqueId().toString())) {
                        online.spigot().sendMessage(textComponent);
                    }
                }
                return;
            } else {
                this.lastLeverUse.put(player.getUniqueId(), System.currentTimeMillis());
            }
        } else  if (Settings.IMP.SETTINGS.REDSTONE_BLOCKS.contains(block.getType().name())) {
            // Check chunk for redstone blocks
            int currentMaxCount = Settings.IMP.SETTINGS.MAX_REDSTONE_PER_CHUNK;
            int onChunk = 0;

            // x = from 0 to 15
            // z = from 0 to 15

            final Chunk chunk = block.getChunk();

            // Check only 10 blocks below and above the placed block

            for (int y = block.getLocation().getBlockY() - 10; y <= block.getLocation().getBlockY() + 10; y++) {
                for (int x = 0; x <= 15; x++) {
                    for (int z = 0; z <= 15; z++) {
                        final Block chunkBlock = chunk.getBlock(x,y,z);
                        final Material type = chunkBlock.getType();
                        if (Settings.IMP.SETTINGS.REDSTONE_BLOCKS.contains(type.name())) {
                            // The placed block already stands in the chunk and is counted here,
                            // so with a limit of 20 the 21st matching block cancels the placement.
                            if (++onChunk > currentMaxCount) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', Settings.IMP.SETTINGS.MAX_REDSTONE_PER_CHUNK_MESSAGE));
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onLeverUse(final PlayerInteractEvent event) {
        // Only right-clicks on a block matter; other actions return at once.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        final Block block = event.getClickedBlock();

        if (block == null) {
            return;
        }

        if (block.getType() == Material.LEVER) {
            final Player player = event.getPlayer();

            final Long lastLeverUse = this.lastLeverUse.getOrDefault(player.getUniqueId(), 0L);

            // Same cooldown rule as torch placement, using the lever setting but the shared map.
            if (System.currentTimeMillis() - lastLeverUse < Settings.IMP.SETTINGS.COOLDOWN_LEVER_SECONDS * 1_000L) {
                event.setCancelled(true);
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', Settings.IMP.SETTINGS.COOLDOWN_LEVER));

                // If staff members do not wish to get this notification, skip it
                if (!Settings.IMP.SETTINGS.DISABLE_LEVER_SPAM_NOTIFICATION) {

                    // Notify staff member
                    final TextComponent textComponent = new TextComponent(ChatColor.translateAlternateColorCodes('&',
                            StringUtils.replace(Settings.IMP.SETTINGS.NOTIFICATION_LEVER_SPAM,
                                    "{PLAYER}",
                                    player.getName()
                            )));

                    // Clicking the notification teleports the staff member to the player
                    textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tp " + player.getName()));

                    for (Player online : Bukkit.getOnlinePlayers()) {
                        if (online.hasPermission(Settings.IMP.SETTINGS.NOTIFICATION_PERMISSION) &&
                                !Settings.IMP.SETTINGS.DISABLE_NOTIFICATIONS_UUIDS.contains(online.getUniqueId().toString())) {
                            online.spigot().sendMessage(textComponent);
                        }
                    }
                }
            } else {
                this.lastLeverUse.put(player.getUniqueId(), System.currentTimeMillis());
            }
        }
    }

    /**
     * We do not need to have useless entity in map
     */
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        // A rejoining player starts with no cooldown.
        this.lastLeverUse.remove(event.getPlayer().getUniqueId());
    }

}
