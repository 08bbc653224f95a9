/*
 * Answers schema questions about plist key paths using a root class definition and a map of
 * definitions keyed by name, which readDefinitions builds from the scheme plist's "definition"
 * list. Each query first resolves a key path through getDefinition, then reads keys, allowed
 * values, defaults or localized names from the PlistEntryClass it reaches. Class names found on
 * fields or classes are looked up again in the map, so definitions refer to one another by name.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.jetbrains.cidr.xcode.Dictionary
import com.jetbrains.cidr.xcode.plist.Plist

class PlistScheme(private val rootPlistEntryDefinition: PlistEntryClass,
                  private val myDefinitionDescriptions: Map<String, PlistEntryClass>,
                  val type: PlistSchemeType, val id: String, val description: String) {
  val isEmpty: Boolean = type === PlistSchemeType.EmptyScheme
  fun getRootLocalizedName(): String? {
    return rootPlistEntryDefinition.localizedString
  }

  fun getDefinition(className: String): PlistEntryClass? {
    return myDefinitionDescriptions[className]
  }

  /**
   * Walks the key path from the root: an Int key steps into the definition named by
   * arrayElementClass, and a String key steps into a dictionary field. For example, ["a", 0]
   * resolves field "a" to class X and then X's arrayElementClass. Any other key type, or any
   * failed step, gives null.
   */
  fun getDefinition(keyPath: List<Any?>, includeLast: Boolean): PlistEntry? {
    var definition: PlistEntry = rootPlistEntryDefinition
    // With includeLast false the final key is not resolved, so callers get the parent's
    // definition. An empty path returns the root either way.
    for (i in 0 until keyPath.size - if (includeLast) 0 else 1) {
      // Only a PlistEntryClass can be descended. A bare PlistEntryField reached before the path
      // ends makes the result null.
      if (definition !is PlistEntryClass) return null
      val key = keyPath[i]
      val entry: PlistEntry?
      if (key is Int) {
        val arrayClass: String = definition.arrayElementClass ?: return null
        entry = myDefinitionDescriptions.get(arrayClass)
      } else {
        if (key !is String) return null
        entry = getSubDefinitionReq(definition, key)
      }
      definition = entry ?: return null
    }
    return definition
  }

  /**
   * Looks the key up in the class's own dictionaryKeys if it has any. Otherwise it retries on the
   * class named by defaultDictionaryValueClass, which covers dictionaries whose keys are free-form
   * but whose values share one class.
   */
  private fun getSubDefinitionReq(definition: PlistEntryClass, key: String): PlistEntry? {
    if (definition.dictionaryKeys != null) {
      val dictionaryKey: PlistEntryField = definition.getField(key) ?: return null
      // Prefers the full definition of the field's class; if that class is not in the map, the
      // field itself is returned so its className is still available.
      return myDefinitionDescriptions.get(dictionaryKey.className) ?: dictionaryKey
    }
    val defaultClass: String? = definition.defaultDictionaryValueClass
    // The name comparison stops a class from naming itself as its default value class and
    // recursing forever.
    if (defaultClass != null && definition.className != defaultClass) {
      val defaultDefinition: PlistEntryClass = myDefinitionDescriptions.get(defaultClass) ?: return null
      return getSubDefinitionReq(defaultDefinition, key)
    }
    return null
  }

  /**
   * Follows the same lookup as getSubDefinitionReq. If the field has no localizedString, it falls
   * back to the localizedString of the field's class definition.
   */
  private fun getLocalizedKeyReq(definition: PlistEntryClass, key: String): String? {
    if (definition.dictionaryKeys != null) {
      val dictionaryKey: PlistEntryField = definition.getField(key) ?: return null
      var localizedString: String? = dictionaryKey.localizedString
      if (localizedString == null) {
        val pec = myDefinitionDescriptions.get(dictionaryKey.className)
        localizedString = pec?.localizedString
      }
      return localizedString
    }
    val defaultClass: String? = definition.defaultDictionaryValueClass
    if (defaultClass != null && definition.className != defaultClass) {
      val defaultDefinition: PlistEntryClass = myDefinitionDescriptions.get(defaultClass) ?: return null
      return getLocalizedKeyReq(defaultDefinition, key)
    }
    return null
  }

  /**
   * Follows className links through the map until it reaches a collection or an unknown name. For
   * example, a field of class "Foo" whose definition has arrayElementClass gives "Array", while a
   * class such as "String" that is absent from the map is returned as is.
   */
  fun getFinalDefinitionName(keyPath: List<Any?>): String? {
    var definition: PlistEntry = getDefinition(keyPath, true) ?: return null
    while (true) {
      if (definition is PlistEntryClass) {
        if (definition.arrayElementClass != null) return "Array"
        if (definition.dictionaryKeys != null) return "Dictionary"
      }
      val oldClassName: String = definition.className
      definition = myDefinitionDescriptions.get(oldClassName) ?: return oldClassName
    }
  }

  fun getClassName(keyPath: List<Any?>): String? {
    val definition: PlistEntry = getDefinition(keyPath, true) ?: return null
    return definition.className
  }

  fun getAvailableKeys(keyPath: List<Any?>): List<PlistEntryField>? {
    val definition: PlistEntry? = getDefinition(keyPath, true)
    val pec = if (definition is PlistEntryClass) definition else null
    return pec?.dictionaryKeys
  }

  fun getAvailableValues(keyPath: List<Any?>): List<PlistEntryValue>? {
    val definition: PlistEntry? = getDefinition(keyPath, true)
    val pec: PlistEntryClass? = if (definition is PlistEntryClass) definition else null
    return pec?.allowableValues
  }

  /**
   * Resolves the parent, then localizes the last key. Array indices and an empty path give null.
   */
  fun getLocalizedKey(keyPath: List<Any?>): String? {
    val definition: PlistEntry? = getDefinition(keyPath, false)
    val def: PlistEntryClass? = if (definition is PlistEntryClass) definition else null
    if (def == null) return null
    val lastKey = keyPath.lastOrNull() ?: return null
    return if (lastKey is String) getLocalizedKeyReq(def, lastKey) else null
  }

  /**
   * Maps a displayed key back to its raw name. The first field whose localizedString matches
   * exactly wins; no match gives null.
   */
  fun getOriginKeyByLocalizedKey(parentKeyPath: List<Any?>, localizedKey: String): String? {
    val availableKeys: List<PlistEntryField>? = getAvailableKeys(parentKeyPath)
    if (availableKeys != null) {
      val field = availableKeys.firstOrNull { it.localizedString == localizedKey }
      if (field != null) return field.name
    }
    return null
  }

  /**
   * Maps a displayed value back to its raw name, using the allowable values of the class at
   * parentKeyPath; the first exact match wins.
   */
  fun getOriginValueByLocalizedValue(parentKeyPath: List<Any?>, localizedValue: String): String? {
    val availableValues: List<PlistEntryValue>? = getAvailableValues(parentKeyPath)
    if (availableValues != null) {
      val value = availableValues.firstOrNull { it.localizedString == localizedValue }
      if (value != null) return value.name
    }
    return null
  }

  fun getLocalizedValue(keyPath: List<Any?>, valueName: String): String? {
    val definition: PlistEntry? = getDefinition(keyPath, true)
    val pec: PlistEntryClass? = if (definition is PlistEntryClass) definition else null
    if (pec != null) {
      val allowableValues = pec.allowableValues
      if (allowableValues != null) {
        val value = allowableValues.firstOrNull { it.name == valueName }
        if (value != null) return value.localizedString
      }
    }
    return null
  }

  fun getDefaultOriginValue(keyPath: List<Any?>): Any? {
    val definition: PlistEntry? = getDefinition(keyPath, true)
    val pec: PlistEntryClass? = if (definition is PlistEntryClass) definition else null
    return pec?.defaultValue
  }

  override fun toString(): String {
    return "$description  ($type $id)"
  }

}

/**
 * The "definition" attribute must be present, or the !! throws. The built-in "StringArray" entry
 * is seeded first, so a parsed definition with the same name replaces it.
 */
fun readDefinitions(plist: Plist): Map<String, PlistEntryClass> {
  val definitionsPlist = plist.getAttribute("definition", MutableList::class.java)!!
  val definitions = mutableMapOf<String, PlistEntryClass>(
    "StringArray" to PlistEntryClass("StringArray", "StringArray", null, null, null, "String", null, null, null))
  // Null entries and definitions without a name or class are skipped rather than failing the whole
  // read.
  for (definitionPlist in definitionsPlist.filterNotNull()) {
    val pec = readDefinition(definitionPlist as Plist) ?: continue
    definitions[pec.name] = pec
  }
  return definitions
}

private fun readValue(valuePlist: Plist): PlistEntryValue? {
  val name = valuePlist.getString("name") ?: return null
  val localizedString = valuePlist.getString("localizedString")
  return PlistEntryValue(name, localizedString)
}

/**
 * A field needs both "name" and "class"; without either it yields null, and callers drop it.
 */
private fun readField(fieldPlist: Plist): PlistEntryField? {
  val value = readValue(fieldPlist) ?: return null
  val className = fieldPlist.getString("class") ?: return null
  val usage = getUsage(fieldPlist)
  return PlistEntryField(usage, className, value.name, value.localizedString)
}

private fun readDefinition(definitionPlist: Plist): PlistEntryClass? {
  val field = readField(definitionPlist) ?: return null
  // Only the first "dictionaryKeys" node is read, and its "key" children become fields. Malformed
  // keys are dropped by mapNotNull.
  val dictionaryKeysNode = definitionPlist.getAttributeList("dictionaryKeys", Plist::class.java, null)
  val dictionaryKeysList = dictionaryKeysNode?.firstOrNull()?.get("key") as List<Plist>?
  val dictionaryKeys = dictionaryKeysList?.mapNotNull { readField(it) }
  val allowedValuesNode = definitionPlist.getAttributeList("allowableValues", Plist::class.java, null)
  val allowedValuesList: List<Plist>? = allowedValuesNode?.firstOrNull()?.get("value") as List<Plist>?
  val allowedValues = allowedValuesList?.mapNotNull { readValue(it) }
  return PlistEntryClass(field.className, field.name, field.localizedString, definitionPlist["default"], allowedValues,
                         definitionPlist.getString("arrayElementClass"), dictionaryKeys,
                         definitionPlist.getString("defaultKeyName"), definitionPlist.getString("defaultDictionaryValueClass"))
}

/**
 * A missing or unrecognized "use" string is treated as Optional.
 */
private fun getUsage(dictionary: Dictionary): KeyUsage {
  val value = dictionary.getString("use")
  return when (value) {
    "required" -> KeyUsage.Required
    "optional" -> KeyUsage.Optional
    "default" -> KeyUsage.Default
    else -> KeyUsage.Optional
  }
}
