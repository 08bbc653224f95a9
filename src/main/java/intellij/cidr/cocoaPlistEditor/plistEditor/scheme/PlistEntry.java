package intellij.cidr.cocoaPlistEditor.plistEditor.scheme;

/**
 * A scheme entry whose value is of the named class.
 */
public interface PlistEntry extends PlistLocalizedEntry {
  /**
   * Name of the class that the entry's value has.
   */
  String getClassName();
}
