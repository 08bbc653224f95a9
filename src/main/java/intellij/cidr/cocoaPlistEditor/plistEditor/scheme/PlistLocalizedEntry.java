package intellij.cidr.cocoaPlistEditor.plistEditor.scheme;

import org.jetbrains.annotations.Nls;

/**
 * A named scheme entry with an optional display name.
 */
public interface PlistLocalizedEntry {
  /**
   * The raw name, as the plist file holds it.
   */
  String getName();

  @Nls
  String getLocalizedString();
}
