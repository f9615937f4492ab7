// Stand-in for the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {

    private final Block placedBlock;
    private final Player player;
    private boolean cancel;

    /**
     * Only block and player; Bukkit's constructor also takes the replaced state and the item.
     */
    public BlockPlaceEvent(Block placedBlock, Player thePlayer) {
        this.placedBlock = placedBlock;
        this.player = thePlayer;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Block getBlock() {
        return this.placedBlock;
    }

    @Override
    public boolean isCancelled() {
        return this.cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
