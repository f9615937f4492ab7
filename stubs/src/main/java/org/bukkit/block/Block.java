// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {

    Material getType();

    Chunk getChunk();

    Location getLocation();
}
