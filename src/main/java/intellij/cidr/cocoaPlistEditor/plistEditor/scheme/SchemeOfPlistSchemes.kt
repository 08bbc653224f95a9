/*
 * Turns one structure-definitions plist into a set of PlistScheme objects and picks the scheme for
 * a given file. The constructor walks the "plug-in" then "extensions" dictionary and builds one
 * scheme per entry that has a root definition. It records the file extensions each scheme claims
 * and remembers the info-plist and entitlements schemes. Lookups then go by extension, but .plist
 * files are routed by file name. The shared emptyScheme is returned whenever nothing matches.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.Dictionary
import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.cidr.xcode.plist.PlistDriver
import java.io.File
import java.io.InputStream
import java.util.Locale

class SchemeOfPlistSchemes(schemePlist: Plist?) {
    /**
     * Scheme by definition id, filled in the order the definitions are read.
     */
    private val providers: MutableMap<String, PlistScheme> = LinkedHashMap()
    /**
     * Keyed by the text after "*." in a filename pattern, exactly as written; when two schemes
     * claim the same extension, the one read later replaces the earlier one.
     */
    private val extensionToSchemeMap: MutableMap<String, PlistScheme> = LinkedHashMap()

    val knownSchemes: List<PlistScheme>
    val infoPlistScheme: PlistScheme
    val entitlementsScheme: PlistScheme

    init {
        var infoPlist = emptyScheme
        var entitlements = emptyScheme

        val allKnownSchemes: MutableList<PlistScheme> = ArrayList<PlistScheme>()

        if (schemePlist != null) {
            val extensionDefinitions = getPlistSchemeExtensions(schemePlist)
            for (entry in extensionDefinitions.entries) {
                // Each extension value must be a Plist; these casts throw otherwise, and the
                // manager does not catch that exception.
                val key = entry.key as String
                val plist = entry.value as Plist
                // Any id missing from schemeTypeMap is typed Other.
                var type: PlistSchemeType? = schemeTypeMap.get(key)
                if (type == null) {
                    type = PlistSchemeType.Other
                }
                val scheme = readPlistScheme(key, plist, type)
                // An entry without a "_root_" definition is dropped completely: it is not added to
                // providers or knownSchemes, and it registers no extensions.
                if (scheme == null) continue
                fillSupportedFileExtension(plist, scheme)
                providers.put(key, scheme)
                if (key == "com.apple.xcode.plist.structure-definition.info-plist") {
                    infoPlist = scheme
                } else if (key == "com.apple.xcode.plist.structure-definition.entitlements") {
                    entitlements = scheme
                }

                allKnownSchemes.add(scheme)
            }
        }

        // emptyScheme is always added last, so knownSchemes is never empty, even for a null plist.
        allKnownSchemes.add(emptyScheme)

        knownSchemes = allKnownSchemes
        infoPlistScheme = infoPlist
        entitlementsScheme = entitlements
    }

    /**
     * Returns true for "plist" in any case without looking at the file name, so "notes.plist"
     * counts even though getSchemeFor gives it emptyScheme. Any other extension must be registered
     * after lower-casing, e.g. "XCSPEC" matches a "*.xcspec" pattern. Null gives false.
     */
    fun hasNonEmptySchemeForFile(fileExtension: String?): Boolean {
        if (fileExtension != null) {
            val isStandardPlist = fileExtension.equals(
                "plist",
                true
            )
            if (!isStandardPlist) {
                val lFileExtension = fileExtension.lowercase(Locale.getDefault())
                if (!extensionToSchemeMap.containsKey(lFileExtension)) {
                    return false
                }
            }
            return true
        } else {
            return false
        }
    }

    fun getSchemeFor(file: VirtualFile): PlistScheme {
        val fileName = file.getNameWithoutExtension()
        val fileExtension = file.getExtension()
        return getSchemeFor(fileName, fileExtension)
    }

    /**
     * A .plist (any case) is routed by its lower-cased name. "Info", "AppInfo" and "information"
     * all get infoPlistScheme through startsWith/endsWith, only the exact name "entitlements" gets
     * entitlementsScheme, and every other name gets emptyScheme. Other extensions are looked up
     * lower-cased; a missing extension or no match also gives emptyScheme.
     */
    fun getSchemeFor(fileName: String, fileExtension: String?): PlistScheme {
        if (fileExtension != null) {
            val lFileExtension = fileExtension.lowercase(Locale.getDefault())
            if (lFileExtension == "plist") {
                val lFileName = fileName.lowercase(Locale.getDefault())
                if (lFileName.startsWith("info")) {
                    return infoPlistScheme
                } else if (lFileName.endsWith("info")) {
                    return infoPlistScheme
                } else if (lFileName == "entitlements") {
                    return entitlementsScheme
                }
                return emptyScheme
            }
            return extensionToSchemeMap.get(lFileExtension) ?: emptyScheme
        } else {
            return emptyScheme
        }
    }

    /**
     * Goes down from the top dictionary through "plug-in" to "extensions", whose keys the
     * constructor uses as scheme ids.
     */
    private fun getPlistSchemeExtensions(keysPlist: Plist): Dictionary {
        val plugins = keysPlist.getDictionary("plug-in", null)
        return plugins.getDictionary("extensions", null)
    }

    /**
     * Returns null when the definitions have no "_root_" entry. The description falls back from
     * "name" to "point" to an empty string.
     */
    private fun readPlistScheme(id: String, plistSchemePlist: Plist, type: PlistSchemeType): PlistScheme? {
        val definitionDescriptions = readDefinitions(plistSchemePlist)
        val rootPlistEntryDefinition = definitionDescriptions.get(rootDefinitionId) ?: return null
        var description: Any? = plistSchemePlist.get("name")
        if (description == null) {
            description = plistSchemePlist.get("point")
            if (description == null) {
                description = ""
            }
        }

        return PlistScheme(
            rootPlistEntryDefinition,
            definitionDescriptions,
            type,
            id,
            description.toString()
        )
    }

    /**
     * Only "*.ext" patterns with a non-empty ext are registered. The method skips a "filename"
     * value that is not an ArrayList, entries that are not Plists, and entries with no string
     * "pattern". It also skips patterns such as "Info.plist" or "*.".
     */
    private fun fillSupportedFileExtension(plist: Plist, scheme: PlistScheme) {
        val schemePatterns = plist.get("filename")
        if (schemePatterns !is ArrayList<*>) return
        for (schemePatternEntry in schemePatterns) {
            val schemePattern = schemePatternEntry as? Plist ?: continue
            val concretePattern = schemePattern.get("pattern") as? String ?: continue

            if (!concretePattern.startsWith("*.")) continue
            val extension = concretePattern.substring(2)
            if (extension.isEmpty()) continue
            extensionToSchemeMap.put(extension, scheme)
        }
    }

    companion object {
        private const val emptySchemeId = "NoScheme"
        private const val rootDefinitionId = "_root_"

        @NlsSafe
        private const val rootCaption = "Root"

        /**
         * isPlistExtension matches these case-sensitively, so "scriptSuite" must have exactly that
         * capital S.
         */
        private val plistFileExtensions: Set<String> = setOf(
            "plist",
            "xclangspec",
            "stringsdict",
            "xctxtmacro",
            "scriptSuite",
            "scriptTerminology",
            "xcspec",
            "classdescription",
            "classdescriptions",
            "xcsynspec",
            "pbfilespec",
            "entitlements"
        )

        private val schemeTypeMap: Map<String, PlistSchemeType> = mapOf(
            "com.apple.xcode.plist.structure-definition.xcode-specs.xclangspec" to PlistSchemeType.XclangSpec,
            "com.apple.xcode.plist.structure-definition.xcode-specs.xctxtmacro" to PlistSchemeType.XctxtMacro,
            "com.apple.xcode.plist.structure-definition.script-terminology" to PlistSchemeType.ScriptTerminology,
            "com.apple.xcode.plist.structure-definition.xcode-specs.xcspec" to PlistSchemeType.XcSpec,
            "com.apple.xcode.plist.structure-definition.xcode-specs.pbfilespec" to PlistSchemeType.PbfileSpec,
            "com.apple.xcode.plist.structure-definition.xcode-specs.xcsynspec" to PlistSchemeType.XcSynspec,
            "com.apple.xcode.plist.structure-definition.interface-builder.class-description" to PlistSchemeType.ClassDescription,
            "com.apple.xcode.plist.structure-definition.info-plist" to PlistSchemeType.InfoPlist,
            "com.apple.xcode.plist.structure-definition.entitlements" to PlistSchemeType.Entitlements,
            "com.apple.xcode.plist.structure-definition.stringsdict" to PlistSchemeType.StringsDict,
            "com.apple.xcode.plist.structure-definition.script-suite" to PlistSchemeType.ScriptSuite,
            "com.apple.xcode.plist.structure-definition.xcode-specs.generic" to PlistSchemeType.XcSpecGeneric,
            "com.apple.xcode.plist.structure-definition.open-source-plist" to PlistSchemeType.OpenSourcePlist,
            emptySchemeId to PlistSchemeType.EmptyScheme
        )

        /**
         * Shared fallback: a "Dictionary" root with id "_root_" and caption "Root", no other
         * definitions, typed EmptyScheme with id "NoScheme".
         */
        val emptyScheme: PlistScheme = PlistScheme(
            PlistEntryClass(
                "Dictionary", rootDefinitionId, rootCaption, null, null, null, emptyList(),
                null, null),
            emptyMap(), PlistSchemeType.EmptyScheme, emptySchemeId, "No Scheme"
        )

        // must be created after emptyScheme, which its constructor reads
        val empty: SchemeOfPlistSchemes = SchemeOfPlistSchemes(null)

        /**
         * The manager catches IOException and InvalidSpecException thrown from these calls.
         */
        fun readFrom(file: File): SchemeOfPlistSchemes {
            return SchemeOfPlistSchemes(PlistDriver.readAnyFormat(file))
        }

        fun readFrom(stream: InputStream): SchemeOfPlistSchemes {
            return SchemeOfPlistSchemes(PlistDriver.readAnyFormat(stream))
        }

        /**
         * An exact set lookup, unlike getSchemeFor: "PLIST" returns false, as does null.
         */
        fun isPlistExtension(fileExtension: String?): Boolean {
            if (fileExtension == null) return false
            return plistFileExtensions.contains(fileExtension)
        }
    }
}
