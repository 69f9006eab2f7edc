package com.calsavio.matrui.model;

/**
 * Process-wide flags read while views are built. Events start available and templates absent; a
 * list or select adapter turns events off when it is created and marks templates present when it
 * builds template rows. Nothing switches them back.
 */
public class SCUIDataAdditional {

    /**
     * These flags are static, so every screen shares them. An adapter created earlier affects
     * views built later for the rest of the process.
     */
    private static boolean availableEvents = true;
    private static boolean hasTemplate = false;

    public static boolean isAvailableEvents() {
        return availableEvents;
    }

    public static void setAvailableEvents(boolean availableEvents) {
        SCUIDataAdditional.availableEvents = availableEvents;
    }

    public static boolean isHasTemplate() {
        return hasTemplate;
    }

    public static void setHasTemplate(boolean hasTemplate) {
        SCUIDataAdditional.hasTemplate = hasTemplate;
    }
}
