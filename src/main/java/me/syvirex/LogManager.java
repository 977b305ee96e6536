/*
 * Appends log lines to files under logs/<subfolder>/<period>/ in the plugin data folder. Callers
 * hand a message to log(), which queues it on a single background thread. That thread reuses one
 * open, append-mode writer per file and asks the RotationManager before each write whether the
 * period has changed; if so, it closes all writers so that new files open in the new period
 * folder. shutdown() drains the queue and then closes whatever is still open.
 */
package me.syvirex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class LogManager {

    private final SyviRex plugin;
    
    // Open writers keyed by sub folder, period and file name.
    // All writers are closed when the rotation period changes.
    private final Map<String, PrintWriter> writers;
    /**
     * A single thread runs the writes one at a time, in submission order, away from the caller's
     * thread.
     */
    private final ExecutorService executor;

    public LogManager(SyviRex plugin) {
        this.plugin = plugin;
        this.writers = new ConcurrentHashMap<>();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void log(String subFolder, String fileName, String message) {
        // Returns at once; write catches every exception itself, so the discarded Future never
        // holds an error.
        executor.submit(() -> write(subFolder, fileName, message));
    }

    private void write(String subFolder, String fileName, String message) {
        try {
            RotationManager rotationManager = plugin.getRotationManager();
            
            // If the period has changed, close all writers
            if (rotationManager.hasRotated()) {
                closeAllWriters();
            }

            String currentPeriod = rotationManager.getCurrentPeriod();
            // The key mirrors the relative path, for example players/<period>/Steve-<uuid>.trace,
            // so each period gets its own writer.
            String cacheKey = subFolder + File.separator + currentPeriod + File.separator + fileName;

            // Check if we have a writer for this specific file in the current period
            PrintWriter writer = writers.get(cacheKey);

            if (writer == null) {
                // createWriter throws rather than returning null on failure; the catch below then
                // logs the error and this message is lost.
                writer = createWriter(subFolder, currentPeriod, fileName);
                if (writer != null) {
                    writers.put(cacheKey, writer);
                }
            }

            if (writer != null) {
                writer.println(message);
                // Flushing each line puts it on disk at once, even though the writer stays open
                // between messages.
                writer.flush();
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Error writing to log file: " + fileName, e);
        }
    }

    private PrintWriter createWriter(String subFolder, String period, String fileName) throws IOException {
        File folder = new File(plugin.getDataFolder(), "logs" + File.separator + subFolder + File.separator + period);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                throw new IOException("Failed to create log directory: " + folder.getAbsolutePath());
            }
        }

        File logFile = new File(folder, fileName);
        if (!logFile.exists() && !logFile.createNewFile()) {
             throw new IOException("Failed to create log file: " + logFile.getAbsolutePath());
        }

        // Append mode keeps earlier lines when a file is reopened after a restart.
        return new PrintWriter(new FileWriter(logFile, true));
    }

    private void closeAllWriters() {
        for (PrintWriter writer : writers.values()) {
            writer.close();
        }
        writers.clear();
    }

    public void shutdown() {
        executor.shutdown();
        try {
            // Queued writes get up to five seconds to finish; after that, or on interruption, the
            // remaining tasks are dropped.
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
        closeAllWriters();
    }
}
