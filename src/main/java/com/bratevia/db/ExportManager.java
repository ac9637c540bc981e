/*
 * Writes one pretty-printed Gson JSON file per call under the exports folder in the data folder.
 * The file combines a player's interaction records and grief events with the score, reasons and
 * block counts from an AnalysisEngine.Report. It returns the written file, or null if writing
 * fails, so callers need to check for null.
 */
package com.bratevia.db;

import com.bratevia.model.GriefEvent;
import com.bratevia.model.InteractionRecord;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Writes forensic-style JSON exports for a player's full trail.
 */
public class ExportManager {

    private final File exportDir;
    private final Logger logger;

    public ExportManager(File dataFolder, Logger logger) {
        this.exportDir = new File(dataFolder, "exports");
        this.logger = logger;
    }

    public File export(String playerName, List<InteractionRecord> records,
                       List<GriefEvent> griefEvents, AnalysisEngine.Report report) {
        // The mkdirs result is ignored. A failure surfaces as an IOException when the file is
        // written, which yields null.
        if (!exportDir.exists()) exportDir.mkdirs();
        // The name is playerName_<millis>.json, so separate exports of the same player get
        // separate files unless they fall in the same millisecond.
        File out = new File(exportDir, playerName + "_" + System.currentTimeMillis() + ".json");

        // Map.of rejects null values, so null records or griefEvents throw NullPointerException
        // before any file is written. exportedAt is a separate clock read and can differ slightly
        // from the timestamp in the filename.
        Map<String, Object> payload = Map.of(
                "player", playerName,
                "exportedAt", System.currentTimeMillis(),
                "suspicionScore", report.score,
                "reasons", report.reasons,
                "blockCounts", report.blockCounts,
                "interactionCount", records.size(),
                "interactions", records,
                "griefEvents", griefEvents);

        try (FileWriter w = new FileWriter(out)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(payload, w);
            return out;
        } catch (IOException e) {
            logger.warning("BrateVia export failed: " + e.getMessage());
            return null;
        }
    }
}
