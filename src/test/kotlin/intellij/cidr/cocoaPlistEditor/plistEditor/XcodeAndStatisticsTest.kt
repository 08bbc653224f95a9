package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.components.registerService
import com.jetbrains.cidr.xcode.plist.Plist
import host.XcodeStandIn
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistArrayNode
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeManager
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.convertDataToPlistNode
import java.io.File
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Open in Xcode, the Xcode definitions file, and usage events. */
class XcodeAndStatisticsTest {
  @TempDir
  lateinit var dir: File

  @AfterEach
  fun noXcode() = registerService(PlistXcodeActions::class.java, PlistXcodeActions())

  @Test
  fun `open in Xcode is off without Xcode, and with it saves, hands the file to Xcode and logs the event`() {
    val fixture = EditorFixture(dir)
    val withoutXcode = fixture.open("Info.plist")
    // With the plain service the button is disabled.
    assertFalse(onEdt { withoutXcode.button("Open in Xcode").isEnabled })

    registerService(PlistXcodeActions::class.java, XcodeStandIn(dir))
    // App.plist has no scheme, hence schemeType=EmptyScheme in the event below.
    val editor = fixture.open("App.plist")
    val out = printed {
      onEdt {
        // A single edit before the click: it shows up as editActionsCounter=1, and finding New
        // Item on disk shows that the click saved the file.
        editor.model.addNodeAfterSelected()
        editor.button("Open in Xcode").doClick()
      }
    }.lines()
    val opened = out.indexOf("[xcode] open ${editor.file.path}")
    assertTrue(opened > 0, out.toString())
    // The event must be the very next line after Xcode's open line, and it carries the scheme, the
    // raw toggle state and the edit count.
    assertEquals("[statistics] plist.openInXcode schemeType=EmptyScheme rawValuesShowed=false editActionsCounter=1", out[opened + 1])
    assertEquals("New Item", editor.disk.keys.last())
  }

  @Test
  fun `Xcode's definitions file is read first, and a broken one gives way to the bundled catalogue after a warning`() {
    val xcode = File(dir, "Xcode.app/Contents/Developer").apply { mkdirs() }
    val definitions = File(xcode, PlistSchemeManager.xcodeSchemeOfSchemesPath).apply { parentFile.mkdirs() }
    definitions.writeText("""<plist><dict><key>plug-in</key><dict><key>extensions</key><dict>
      <key>com.apple.xcode.plist.structure-definition.stringsdict</key><dict><key>name</key><string>Strings Dictionary</string>
      <key>definition</key><array><dict><key>name</key><string>_root_</string><key>class</key><string>Dictionary</string></dict></array>
      </dict></dict></dict></dict></plist>""")
    registerService(PlistXcodeActions::class.java, XcodeStandIn(xcode))
    // Each call builds a new PlistSchemeManager, and the assertions expect it to read the file as
    // it stands at that moment.
    fun offered() = PlistSchemeManager().getSchemeOfPlistSchemes().knownSchemes.map { it.description }
    // No Scheme is appended after the schemes read from Xcode's file.
    assertEquals(listOf("Strings Dictionary", "No Scheme"), offered())

    // An unterminated plist fails to read, so a warning is logged and the bundled Info.plist and
    // Entitlements schemes are offered instead.
    definitions.writeText("<plist><dict>")
    var schemes = emptyList<String>()
    val out = printed { schemes = offered() }
    assertEquals(listOf("Info.plist", "Entitlements", "No Scheme"), schemes)
    assertTrue(out.contains("WARN [${PlistSchemeManager::class.java.name}] Invalid scheme file"), out)
  }

  @Test
  fun `an event's parent category is Root for a parentless node, else the kind of its container`() {
    // One child of each kind under a dictionary root: an array, a dictionary and a string.
    val root = convertDataToPlistNode(Plist().apply { put("list", arrayListOf("x")); put("dictionary", Plist()); put("s", "v") })
    val nodes = listOf(root, root.getChild("list"), root.getChild("dictionary"), root.getChild("s"), PlistArrayNode(), null)
    // Root is expected for every node without a parent, whatever its kind, and Array or Dictionary
    // for the containers; the string and null give Other.
    assertEquals(listOf(PlistNodeStatisticType.Root, PlistNodeStatisticType.Array, PlistNodeStatisticType.Dictionary,
                        PlistNodeStatisticType.Other, PlistNodeStatisticType.Root, PlistNodeStatisticType.Other),
                 nodes.map { it.getFusCategory() })
  }
}
