package com.bratevia.db;

import com.bratevia.model.InteractionRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Groups interactions by approximate location into clusters and finds areas
 * where multiple players have been active — useful for coordination detection.
 */
public class ClusterDetector {

    public static class Cluster {
        public int x, y, z;
        public Set<UUID> players = new HashSet<>();
        public int events;
    }

    /** Bucket interactions on a coarse grid and report cells shared by several players. */
    public List<Cluster> detect(List<InteractionRecord> records, int cellSize) {
        Map<String, Cluster> cells = new HashMap<>();

        for (InteractionRecord r : records) {
            // floorDiv rounds toward negative infinity, so x = -1 with cellSize 16 lands in cell
            // -16, not 0. cellSize must be positive.
            int cx = Math.floorDiv(r.x, cellSize) * cellSize;
            int cy = Math.floorDiv(r.y, cellSize) * cellSize;
            int cz = Math.floorDiv(r.z, cellSize) * cellSize;
            String key = cx + "," + cy + "," + cz;

            Cluster c = cells.computeIfAbsent(key, k -> {
                Cluster nc = new Cluster();
                nc.x = cx; nc.y = cy; nc.z = cz;
                return nc;
            });
            c.players.add(r.player);
            c.events++;
        }

        // Keep only cells with 2+ distinct players (potential coordination)
        List<Cluster> out = new ArrayList<>();
        for (Cluster c : cells.values()) {
            // One player alone in a cell is not a shared area, so the cell is dropped.
            if (c.players.size() >= 2) out.add(c);
        }
        // Sorted with the most distinct players first. Subtraction cannot overflow because set
        // sizes are non-negative.
        out.sort((a, b) -> b.players.size() - a.players.size());
        return out;
    }
}
