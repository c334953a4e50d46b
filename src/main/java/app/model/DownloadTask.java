/*
 * Tracks one notified download: its notification id, display name and finished flag.
 */
package app.model;

public class DownloadTask {
  public boolean done;
  public int id;
  public String name;

  public boolean isDone() {
    return done;
  }
}
