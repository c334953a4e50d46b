/*
 * Plain data holder for one downloadable post: its pages and extra files, display flags, progress,
 * preview and owner name. Both setters only assign.
 */
package app.model;

import java.util.List;

public class DownloadInfo {
    public int viewType;
    public String title;
    // The post's page URL; rows are looked up by it.
    public String pageUrl;
    public List<Page> pages, extras;
    public boolean highlighted, started;
    public boolean multiple;
    public long timestamp;
    public Preview preview;
    public int progress, downloadId;
    public String username;

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }
}
