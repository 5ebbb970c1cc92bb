package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class ColorConfigKey {

  public final ColorStateList colors;
  public final Configuration configuration;

  /**
   * Holds a color state list together with the configuration and the hash of the theme used to
   * get it.
   *
   * @param colors The resolved colors for the ColorStateList
   * @param configuration The configuration used to get the color.
   * @param theme The theme used to get the colors (if any).
   */
  public ColorConfigKey(ColorStateList colors, Configuration configuration, Resources.Theme theme) {
    this.colors = colors;
    this.configuration = configuration;
    // A null theme is stored as hash 0, so it cannot be told apart from a theme whose hashCode()
    // is 0.
    themeHash = theme == null ? 0 : theme.hashCode();
  }

  /**
   * Only the theme's hash is kept, never the theme itself.
   */
  public final int themeHash;
}
