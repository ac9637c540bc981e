package com.bratevia.db;

import com.bratevia.model.InteractionRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Renders a simple text-based histogram of where interactions happened by Y level,
 * useful for at-a-glance understanding of a region, no map tiles required.
 */
public class HeatmapRenderer {

    public List<String> renderByDepth(List<InteractionRecord> records) {
        // Reverse order lists the highest Y band first, top to bottom like the world.
        TreeMap<Integer, Integer> bands = new TreeMap<>(Collections.reverseOrder());
        for (InteractionRecord r : records) {
            // floorDiv keeps negative Y in the correct band, for example y = -1 falls in band -16,
            // not 0.
            int band = Math.floorDiv(r.y, 16) * 16;
            bands.merge(band, 1, Integer::sum);
        }

        int max = bands.values().stream().mapToInt(i -> i).max().orElse(1);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : bands.entrySet()) {
            // Scaled to at most 30 characters, for example 10 of max 40 gives 7.5, rounded to 8.
            // At least one block is drawn.
            int barLen = (int) Math.round((double) e.getValue() / max * 30);
            lines.add(String.format("Y %-4d %s (%d)", e.getKey(), "█".repeat(Math.max(1, barLen)), e.getValue()));
        }
        return lines;
    }
}
