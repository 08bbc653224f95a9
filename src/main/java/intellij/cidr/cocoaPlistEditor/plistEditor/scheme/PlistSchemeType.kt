/*
 * Kinds of plist scheme; SchemeOfPlistSchemes maps definition ids to these values.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.scheme

enum class PlistSchemeType {
    EmptyScheme, Other, InfoPlist, Entitlements, XclangSpec, StringsDict, XctxtMacro, ScriptSuite, ScriptTerminology, XcSpec, PbfileSpec, XcSynspec, ClassDescription, XcSpecGeneric, OpenSourcePlist
}
