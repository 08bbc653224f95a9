/*
 * One allowed value in a schema, with its raw name and optional localized label, printed as name -
 * label.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import org.jetbrains.annotations.Nls

class PlistEntryValue(private val name: String, @Nls private val localizedString: String?) : PlistLocalizedEntry {
  override fun getName(): String {
    return name
  }

  override fun getLocalizedString(): String? {
    return localizedString
  }

  override fun toString(): String {
    return name + " - " + localizedString
  }
}
