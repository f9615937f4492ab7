// Stand-in for the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockRedstoneEvent extends Event {

    private int newCurrent;

    /**
     * Drops block and old current, unlike Bukkit.
     */
    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        this.newCurrent = newCurrent;
    }

    public int getNewCurrent() {
        return this.newCurrent;
    }

    public void setNewCurrent(int newCurrent) {
        this.newCurrent = newCurrent;
    }
}
