package com.syvotec.woreply.domain;

/**
 * The newest version on the server: its name, release time (ms) and description (lines joined
 * by "@@").
 */
public class VersionInfo {
    private String version;
    private long releaseDate;
    private String desc;

    public String getVersion() {
        return version;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public String getDesc() {
        return desc;
    }
}
