/*
 * Drives open editors on the Swing thread through their buttons, the option button and the
 * in-place editors. Results are read back from the table's renderers, from the file on disk and
 * from the output that printed captures. The completion tests type with typeAndWait, which waits
 * for the delayed completion, and only then press keys with press, so each keypress must come
 * after that wait. The disk reads show that every pick is saved as a raw key or value, not as the
 * scheme's display name.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.ui.components.JBOptionButton
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistSchemeType
import java.awt.event.KeyEvent.VK_DOWN
import java.awt.event.KeyEvent.VK_ENTER
import java.awt.event.KeyEvent.VK_ESCAPE
import java.awt.event.KeyEvent.VK_UP
import java.io.File
import javax.swing.JComponent
import javax.swing.JTextField
import javax.swing.RepaintManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Picking a scheme, raw keys and values, the scheme catalogue, and the completion of keys and values. */
class SchemesTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `each file opens with the scheme of its name or extension, showing the scheme's names`() {
    val fixture = EditorFixture(dir)
    val entitlements = fixture.open("App.entitlements", "<plist><dict><key>com.apple.security.app-sandbox</key><true/></dict></plist>")
    val other = fixture.open("other.plist")
    val info = fixture.open("Info.plist")
    onEdt {
      assertEquals(PlistSchemeType.InfoPlist, info.model.schemeType)
      // App.entitlements takes the entitlements scheme through its extension, so its root and
      // first key show that scheme's names.
      assertEquals(listOf("Entitlements File", "App Sandbox"), listOf(entitlements.table.keyText(0), entitlements.table.keyText(1)))
      // other.plist matches no scheme by name or extension and gets EmptyScheme.
      assertEquals(PlistSchemeType.EmptyScheme, other.model.schemeType)
    }
  }

  @Test
  fun `the raw toggle shows raw keys and values and back, and is disabled without a scheme`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val repainted = HashSet<JComponent>()
    val out = printed {
      onEdt {
        // This RepaintManager only records which components were marked dirty; it is installed for
        // one click and then reset to the default by passing null.
        RepaintManager.setCurrentManager(object : RepaintManager() {
          override fun addDirtyRegion(c: JComponent, x: Int, y: Int, w: Int, h: Int) { repainted += c }
        })
        editor.button("Raw Keys and Values").doClick()
        RepaintManager.setCurrentManager(null)
        // The value column is painted again at once, not only when its row is.
        assertTrue(editor.table.table in repainted)
        // In raw mode row 2 shows the stored key and value, and clicking again restores the
        // scheme's names.
        assertEquals(listOf("CFBundlePackageType", "APPL"), listOf(editor.table.keyText(2), editor.table.cellText(2, 1)))
        editor.button("Raw Keys and Values").doClick()
        assertEquals(listOf("Bundle OS Type code", "Application"), listOf(editor.table.keyText(2), editor.table.cellText(2, 1)))
      }
    }
    assertTrue(out.contains("plist.showRawValuesChanged rawValuesShowed=true"), out)
    val other = EditorFixture(dir).open("other.plist")
    // Under EmptyScheme there are no scheme names to hide, so the toggle is disabled.
    assertFalse(onEdt { other.button("Raw Keys and Values").isEnabled })
  }

  @Test
  fun `the scheme button lists every scheme, the file's own as default, and a picked one renames what is shown`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val out = printed {
      onEdt {
        val button = editor.component.find<JBOptionButton>()!!
        // The options list each bundled scheme, with the file's own scheme first and marked as
        // default.
        assertEquals(listOf("[Default] Info.plist", "Entitlements", "No scheme"), button.options.map { it.text })
        // options[1] is Entitlements; once it is picked, the root takes that scheme's name while
        // CFBundleName shows raw.
        button.options[1].actionPerformed(AnActionEvent(Presentation()))
        assertEquals("Scheme: Entitlements", button.text)
        assertEquals(listOf("Entitlements File", "CFBundleName"), listOf(editor.table.keyText(0), editor.table.keyText(1)))
      }
    }
    assertTrue(out.contains("plist.schemeChanged oldSchemeType=InfoPlist schemeType=Entitlements"), out)
  }

  @Test
  fun `typing a key completes over the parent's keys, Up, Down, Enter and Escape work, and the pick is saved raw`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val model = editor.model
    val field = onEdt {
      model.selectNode(model.node("LSUIPresentationMode"))
      // startEditSelected opens the key editor of the selected row, and its text field is found
      // inside the tree.
      model.startEditSelected()
      editor.table.tree.find<JTextField>()!!
    }
    field.typeAndWait("vers")
    // The matching key first, then the others by raw name: CFBundleVersion, CFBundleIdentifier, CFBundleName…
    onEdt {
      // Down, Down and Up land on CFBundleIdentifier, and Enter renames LSUIPresentationMode to
      // it, so it stays third on disk.
      field.press(VK_DOWN)
      field.press(VK_DOWN)
      field.press(VK_UP)
      field.press(VK_ENTER)
    }
    assertEquals(listOf("CFBundleName", "CFBundlePackageType", "CFBundleIdentifier"), editor.disk.keys.take(3))

    onEdt {
      model.selectNode(model.node("CFBundleIdentifier"))
      model.startEditSelected()
    }
    field.typeAndWait("vers")
    onEdt {
      // Escape closes the list without a pick, so Enter commits the typed text and the saved key
      // is vers itself.
      field.press(VK_ESCAPE)
      field.press(VK_ENTER)
    }
    assertEquals("vers", editor.disk.keys.toList()[2])
  }

  @Test
  fun `a string value with allowed values completes over them and saves the raw value`() {
    val editor = EditorFixture(dir).open("Info.plist")
    // Column 2 is the value cell; its editor starts with the scheme's name for the stored APPL.
    val field = onEdt { editor.table.editCell(editor.model.node("CFBundlePackageType"), 2) as JTextField }
    assertEquals("Application", field.text)
    field.typeAndWait("Frame")
    // Enter takes the completion for Frame, and the file stores its raw value FMWK.
    onEdt { field.press(VK_ENTER) }
    assertEquals("FMWK", editor.disk["CFBundlePackageType"])
  }
}
