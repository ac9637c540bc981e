/*
 * Mutable summary of one player session: join and quit times, counts, distance travelled and
 * anomaly text.
 */
package com.bratevia.model;

import java.util.UUID;

public class SessionReport {

    public UUID player;
    public long joinTime;
    public long quitTime;
    public int blocksBroken;
    public int valuablesMined;
    public double distance;
    public String anomalies;
}
