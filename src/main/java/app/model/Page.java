/*
 * Plain holder for one file entry of a download, with no behaviour.
 */
package app.model;

public class Page {
  public String name;
  public String url;
  public String path;
  public int size;
  public String mime;
  public String label;
}
