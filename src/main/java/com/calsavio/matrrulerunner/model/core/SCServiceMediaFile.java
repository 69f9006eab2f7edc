package com.calsavio.matrrulerunner.model.core;

import com.calsavio.matrrulerunner.model.core.rule.expression.literal.simple.media.SCMediaFile;

/**
 * A media file added to the next request of a service, sent as the multipart part called name
 * with the file name fileName.
 */
public class SCServiceMediaFile {
    /**
     * All three are set once in the constructor and have no setters, so the references never
     * change after construction.
     */
    private SCMediaFile mediaFile;
    private String name;
    private String fileName;

    public SCServiceMediaFile(SCMediaFile mediaFile, String name, String fileName) {
        this.mediaFile = mediaFile;
        this.name = name;
        this.fileName = fileName;
    }

    public SCMediaFile getMediaFile() {
        return mediaFile;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}
