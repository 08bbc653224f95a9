package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import org.jetbrains.annotations.Nls

/**
 * Schema entry for a plist class: its names, default, allowed values, array element class and, for
 * dictionaries, its known keys, which are indexed by name for getField.
 */
class PlistEntryClass(private val className: String,
                      private val name: String,
                      @Nls private val localizedString: String?,
                      val defaultValue: Any?,
                      val allowableValues: List<PlistEntryValue>?,
                      val arrayElementClass: String?,
                      val dictionaryKeys: List<PlistEntryField>?,
                      val defaultKeyName: String?,
                      var defaultDictionaryValueClass: String?) : PlistEntry {
  /**
   * Insertion order follows dictionaryKeys; a repeated name keeps the later field.
   */
  private val fields = if (dictionaryKeys != null) LinkedHashMap<String, PlistEntryField>().apply {
    for (key in dictionaryKeys) {
      put(key.name, key)
    }
  } else null

  override fun getClassName(): String {
    return className
  }

  override fun getName(): String {
    return name
  }

  override fun getLocalizedString(): String? {
    return localizedString
  }

  /**
   * Null when the class defines no dictionary keys or the key is unknown.
   */
  fun getField(key: String): PlistEntryField? {
    return if (fields != null) {
      fields[key]
    }
    else null
  }
}
