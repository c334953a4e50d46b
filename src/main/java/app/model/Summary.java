/*
 * Title and link pair whose only method returns the title.
 */
package app.model;

public class Summary {
  public String title;
  public String link;

  public String getTitle() {
    return title;
  }
}
