/*
 * Opens plists through EditorFixture and checks, on the Swing thread, what the table view renders:
 * the column names, key labels taken from the Info.plist scheme, type and value texts, selection
 * and array expansion. A second test opens a file that does not parse, checks the error pane and
 * its plain-text fallback, then mends the text and expects the table to come back.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import intellij.cidr.cocoaPlistEditor.plistEditor.ui.PlistTableView
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JTextArea
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class OpenFileTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `a plist opens as a key, type and value table whose root row the scheme names`() {
    val editor = EditorFixture(dir).open("Info.plist")
    onEdt {
      val view = editor.table
      assertEquals(listOf("Key", "Type", "Value"), (0..2).map { view.model.getColumnName(it) })
      assertEquals(listOf("Information Property List", "Bundle name"), listOf(view.keyText(0), view.keyText(1)))
      assertEquals(listOf("String", "Example"), listOf(view.cellText(1, 0), view.cellText(1, 1)))
      // Rows follow the file's order (root 0, CFBundleName 1, CFBundlePackageType 2,
      // LSUIPresentationMode 3), so row 4 is LSRequiresIPhoneOS, and its true Boolean renders as
      // YES.
      assertEquals("YES", view.cellText(4, 1))
      view.model.selectNode(view.model.node("CFBundleName"))
      assertEquals(1, view.table.selectedRow)
      assertEquals("2 items", view.cellText(5, 1))
      val rows = view.tree.rowCount
      // Row 5 is UISupportedInterfaceOrientations; expanding it adds its two strings as rows, and
      // the value cell of the first one shows the scheme's name for the orientation.
      view.tree.expandRow(5)
      assertEquals(rows + 2, view.tree.rowCount)
      assertEquals(listOf("Item 0", "Portrait (bottom home button)"), listOf(view.keyText(6), view.cellText(6, 1)))
    }
    val other = EditorFixture(dir).open("other.plist")
    // other.plist matches no scheme, so its root row keeps the plain label.
    assertEquals("Root", onEdt { other.table.keyText(0) })
  }

  @Test
  fun `a file that is no XML plist shows the error pane, whose link opens the text, and a mended text shows the table`() {
    val editor = EditorFixture(dir).open("Broken.plist", "<plist><dict><key>A</key><string>x</dict></plist>")
    val textArea = onEdt {
      assertNull(editor.component.find<PlistTableView>())
      assertEquals("Broken.plist is not a valid XML property list", editor.component.find<JLabel>()!!.text)
      editor.component.find<JButton> { it.text == "Open as text" }!!.doClick()
      editor.component.find<JTextArea>()!!
    }
    // Only the text area changes here, with no save or reopen, yet the next check expects the
    // table to be back.
    onEdt { textArea.text = textArea.text.replace("x</dict>", "x</string></dict>") }
    onEdt { assertNotNull(editor.component.find<PlistTableView>()) }
    assertEquals("Root", onEdt { editor.table.keyText(0) })
  }
}
