/*
 * Holds one player action on a block: who did it, when, the block's world position and name, and
 * the player's yaw and pitch.
 */
package com.bratevia.model;

import java.util.UUID;

public class InteractionRecord {
    public UUID player;
    public long timestamp;
    public String world;
    public int x, y, z;
    public String block;
    public String action;
    public float yaw, pitch;

    /**
     * Copies each argument into the same-named public field as given, so null player, world, block
     * or action values are stored unchanged.
     */
    public InteractionRecord(UUID player, long timestamp, String world, int x, int y, int z, String block,
                             String action, float yaw, float pitch) {
        this.player = player;
        this.timestamp = timestamp;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.block = block;
        this.action = action;
        this.yaw = yaw;
        this.pitch = pitch;
    }
}
