/*
 * Schema description of one dictionary key: its usage level, value class, name and optional
 * localized label; toString shows all four as [use className]  name - localizedString.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import org.jetbrains.annotations.Nls

class PlistEntryField(val use: KeyUsage,
                      private val className: String,
                      private val name: String,
                      @Nls private val localizedString: String?) : PlistEntry {
  override fun getClassName(): String {
    return className
  }

  override fun getName(): String {
    return name
  }

  override fun getLocalizedString(): String? {
    return localizedString
  }

  override fun toString(): String {
    return "[" + use + " " + className + "]  " + name + " - " + localizedString
  }
}
