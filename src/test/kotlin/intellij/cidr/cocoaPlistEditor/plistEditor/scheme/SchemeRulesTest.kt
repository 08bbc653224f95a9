/*
 * Checks scheme lookup against the bundled catalogue and against a small catalogue built here in
 * XML, then ranks completion entries with getPlistAutocompletionList. The small catalogue is read
 * through SchemeOfPlistSchemes.readFrom for each test instance, and its first known scheme serves
 * the lookups by key path. The completion checks compare the order, greying, match offsets and
 * matching degree of the returned entries.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import intellij.cidr.cocoaPlistEditor.plistEditor.bundledSchemes
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.getPlistAutocompletionList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The scheme rules that opening, naming, typing and completion rest on. */
class SchemeRulesTest {
  /**
   * The extra argument carries further keys of the definition, such as arrayElementClass.
   */
  private fun definition(name: String, cls: String, extra: String = "") =
    "<dict><key>name</key><string>$name</string><key>class</key><string>$cls</string>$extra</dict>"

  /**
   * Wraps field definitions as the dictionaryKeys of a Dictionary definition.
   */
  private fun keys(vararg fields: String) = "<key>dictionaryKeys</key><array><dict><key>key</key><array>${fields.joinToString("")}</array></dict></array>"

  /** A list of Items, a dictionary that takes its keys from Item, a StringArray and a Version that is an Integer. */
  private val scheme = SchemeOfPlistSchemes.readFrom("""<plist><dict><key>plug-in</key><dict><key>extensions</key><dict>
    <key>test</key><dict><key>definition</key><array>
    ${definition("_root_", "Dictionary", keys(definition("list", "Items"), definition("alias", "Alias"),
                                              definition("names", "StringArray"), definition("version", "Version")))}
    ${definition("Items", "Array", "<key>arrayElementClass</key><string>Item</string>")}
    ${definition("Item", "Dictionary", keys(definition("flag", "Boolean")))}
    ${definition("Alias", "Dictionary", "<key>defaultDictionaryValueClass</key><string>Item</string>")}
    ${definition("Version", "Integer")}
    </array></dict></dict></dict></dict></plist>""".byteInputStream()).knownSchemes.first()

  @Test
  fun `a plist takes its scheme by name, any other file by extension`() {
    val schemes = bundledSchemes
    // Info, AppInfo and information all take the Info.plist scheme, and the extension matches
    // whatever its case.
    for ((name, extension) in listOf("Info" to "plist", "AppInfo" to "plist", "information" to "PLIST")) {
      assertEquals(schemes.infoPlistScheme, schemes.getSchemeFor(name, extension))
    }
    // entitlements as a plist name, or an entitlements extension in any case, gives the
    // entitlements scheme.
    for ((name, extension) in listOf("entitlements" to "plist", "App" to "entitlements", "App" to "Entitlements")) {
      assertEquals(schemes.entitlementsScheme, schemes.getSchemeFor(name, extension))
    }
    // A name that already ends in .entitlements, an xcspec file and a null extension all get the
    // empty scheme.
    for ((name, extension) in listOf("App.entitlements" to "plist", "x" to "xcspec", "x" to null)) {
      assertEquals(SchemeOfPlistSchemes.emptyScheme, schemes.getSchemeFor(name, extension))
    }
    // hasNonEmptySchemeForFile is decided by the extension alone: true for PLIST and entitlements,
    // false for xcspec and null.
    assertEquals(listOf(true, true, false, false), listOf("PLIST", "entitlements", "xcspec", null).map { schemes.hasNonEmptySchemeForFile(it) })
    // isPlistExtension is case-sensitive: scriptSuite passes and scriptsuite does not.
    assertEquals(listOf(true, false), listOf("scriptSuite", "scriptsuite").map { SchemeOfPlistSchemes.isPlistExtension(it) })
  }

  @Test
  fun `definitions are found through array elements and defaultDictionaryValueClass, and end at a built-in class`() {
    // list is Items, whose arrayElementClass Item defines flag, so the path list, 0, flag reaches
    // Boolean.
    assertEquals("Boolean", scheme.getDefinition(listOf("list", 0, "flag"), true)!!.className)
    // alias takes its keys from Item through defaultDictionaryValueClass, so flag resolves while
    // other, which Item lacks, gives null.
    assertEquals("Boolean", scheme.getDefinition(listOf("alias", "flag"), true)!!.className)
    assertNull(scheme.getDefinition(listOf("alias", "other"), true))
    // A key where an array index is expected gives null.
    assertNull(scheme.getDefinition(listOf("list", "flag"), true))
    assertEquals("Items", (scheme.getDefinition(listOf("list", 0), false) as PlistEntryClass).name)
    val finalNames = listOf(listOf("list"), listOf("list", 0), listOf("alias"), listOf("names"), listOf("version"), listOf("nothing"))
      .map { scheme.getFinalDefinitionName(it) }
    // Classes are followed to a built-in one: Items ends at Array, Item and Alias at Dictionary,
    // StringArray at Array, Version at Integer, and an unknown key gives null.
    assertEquals(listOf("Array", "Dictionary", "Dictionary", "Array", "Integer", null), finalNames)
  }

  @Test
  fun `completion lists matches first, then the rest by raw name, and greys the names in use`() {
    // LSRequiresIPhoneOS has no display name.
    val entries = listOf(PlistEntryValue("CFBundleVersion", "Bundle version"), PlistEntryValue("LSRequiresIPhoneOS", null),
                         PlistEntryValue("CFBundleName", "Bundle name"))
    val byName = getPlistAutocompletionList(false, "name", entries, listOf("CFBundleName"))
    // Bundle name matches and comes first, greyed because CFBundleName is in use; the rest follow
    // by raw name with matchingDegree 0.
    assertEquals(listOf("CFBundleName", "CFBundleVersion", "LSRequiresIPhoneOS"), byName.map { it.origin })
    assertEquals(listOf(true, false, false), byName.map { it.grayed })
    // The match covers name inside Bundle name: 7 characters in, ending at 11.
    assertEquals(7 to 11, byName[0].matchFragments!!.single().let { it.startOffset to it.endOffset })
    assertEquals(0, byName[1].matchingDegree)

    // With raw set to true the search runs on raw names, and the top entry's match starts at
    // offset 0 despite the case difference.
    val raw = getPlistAutocompletionList(true, "cfbundlen", entries, emptyList())
    assertEquals(0, raw[0].matchFragments!!.single().startOffset)
    val typo = getPlistAutocompletionList(false, "versxx", entries, emptyList())
    assertEquals("CFBundleVersion", typo[0].origin)
    // A typo still ranks Bundle version first, with a degree above 0 but below that of the exact
    // match, and the next entry gets no positive degree.
    assertTrue(typo[0].matchingDegree in 1 until byName[0].matchingDegree)
    assertFalse(typo[1].matchingDegree > 0)
  }
}
