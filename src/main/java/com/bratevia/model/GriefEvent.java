/*
 * Mutable holder for one reported event: player, kind, count, radius, duration, time, confidence
 * and block position.
 */
package com.bratevia.model;

import java.util.UUID;

public class GriefEvent {
    public UUID player;
    public String type;
    public int count;
    public int radius;
    public int durationSeconds;
    public long timestamp;
    public int confidence;
    public String world;
    public int x, y, z;
}
