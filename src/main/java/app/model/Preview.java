/*
 * Plain holder of a post's display preview, with public fields only.
 */
package app.model;

public class Preview {
  public String thumbnail;
  public String title;
  public String webUrl;
  public String details;
}
