/*
 * Pairs a string key with an on or off flag, without behaviour.
 */
package app.model;

public class Setting {
  public String key;
  public boolean enabled;
}
