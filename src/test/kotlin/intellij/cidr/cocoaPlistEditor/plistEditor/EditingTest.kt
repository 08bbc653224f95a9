/*
 * Drives the model and its cell editors to check each kind of edit from end to end: the file on
 * disk, the selection afterwards, the edit counter and the statistics line printed for the log.
 * printed collects the output of its block, so each event name and its fields can be matched.
 * Info.plist brings the Info.plist scheme; the small inline plists have none, so scheme rules and
 * plain behaviour can be compared.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import intellij.cidr.cocoaPlistEditor.plistEditor.scheme.PlistNodeType
import intellij.cidr.cocoaPlistEditor.plistEditor.ui.ValueDateFormattedField
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.io.File
import java.util.Date
import javax.swing.JComboBox
import javax.swing.JTextField
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Add, remove, rename, retype, edit and move: each edit is written to the file at once, counted, logged and left selected. */
class EditingTest {
  /**
   * JUnit gives each test its own empty directory.
   */
  @TempDir
  lateinit var dir: File

  @Test
  fun `add puts the scheme's next required key after a selected leaf, the default element into a container, New Item at the root end`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val model = editor.model
    // A leaf under the root is selected, so the scheme's next required key goes right after it,
    // and the log names Root as the parent.
    val out = printed { onEdt { model.selectNode(model.node("CFBundleName")); model.addNodeAfterSelected() } }
    assertEquals(listOf("CFBundleName", "CFBundleIdentifier", "CFBundlePackageType"), editor.disk.keys.take(3))
    assertEquals("CFBundleIdentifier", onEdt { model.selectedNode!!.id })
    assertTrue(out.contains("plist.item.added schemeType=InfoPlist rawValuesShowed=false nodeParent=Root"), out)

    // Selecting the array itself adds its default element at the end, here the third item.
    val outInArray = printed { onEdt { model.selectNode(model.node("UISupportedInterfaceOrientations")); model.addNodeAfterSelected() } }
    assertEquals("UIInterfaceOrientationPortrait", (editor.disk["UISupportedInterfaceOrientations"] as List<*>)[2])
    assertTrue(outInArray.contains("nodeParent=Array"), outInArray)
    // Both adds changed the file, so the counter is 2.
    assertEquals(2, model.editCounter)

    val other = EditorFixture(dir).open("other.plist", "<plist><dict><key>a</key><string>x</string></dict></plist>")
    // Nothing is selected in the new editor, so both adds go to the root's end, and the second
    // gets a numbered name.
    onEdt { repeat(2) { other.model.addNodeAfterSelected() } }
    assertEquals(listOf("a", "New Item", "New Item - 1"), other.disk.keys.toList())
  }

  @Test
  fun `remove takes the selected node out and selects the next one, and the root offers no remove`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val model = editor.model
    // The next sibling takes the removed key's place and is selected.
    val out = printed { onEdt { model.selectNode(model.node("LSUIPresentationMode")); model.removeSelected() } }
    assertFalse(editor.disk.containsKey("LSUIPresentationMode"))
    assertEquals("LSRequiresIPhoneOS", onEdt { model.selectedNode!!.id })
    assertTrue(out.contains("plist.item.removed schemeType=InfoPlist rawValuesShowed=false nodeParent=Root"), out)

    val before = editor.diskText
    onEdt {
      // The root has no parent, so removeSelected returns early, and the file below stays as it
      // was.
      model.selectNode(model.root)
      assertFalse(model.canRemoveSelected)
      model.removeSelected()
    }
    assertEquals(before, editor.diskText)

    // The context menu acts on the row right-clicked, not on the one selected before.
    onEdt {
      val tree = editor.table.tree
      tree.expandRow(4)
      val bounds = tree.getRowBounds(editor.table.rowOf(model.node("UISupportedInterfaceOrientations", 0)))
      // A right-button press on the row of item 0 makes it the target, so the context action
      // removes that item and leaves only the other one.
      tree.dispatchEvent(MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, bounds.x + 1, bounds.y + 1, 1, true, MouseEvent.BUTTON3))
      model.removeNodeContextAction.actionPerformed(AnActionEvent(Presentation()))
    }
    assertEquals(listOf("UIInterfaceOrientationLandscapeLeft"), editor.disk["UISupportedInterfaceOrientations"])
  }

  @Test
  fun `a key renamed in place by its localized name is saved raw with the scheme's type, and a key a sibling has is refused`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val model = editor.model
    val tree = editor.table.tree
    // Goes the same way as a user: select, start editing in place, type, then stop editing to
    // commit.
    fun rename(key: String, to: String) = onEdt {
      model.selectNode(model.node(key))
      model.startEditSelected()
      val field = tree.find<JTextField>()!!
      field.text = to
      tree.stopEditing()
    }
    // Example: LSUIPresentationMode held the integer 2. Renamed by the name "Bundle version", it
    // is stored as CFBundleVersion with the string "2", the type the scheme gives that key.
    val out = printed { rename("LSUIPresentationMode", "Bundle version") }
    assertEquals(listOf("CFBundleName", "CFBundlePackageType", "CFBundleVersion"), editor.disk.keys.take(3))
    assertEquals("2", editor.disk["CFBundleVersion"])
    assertEquals("CFBundleVersion", onEdt { model.selectedNode!!.id })
    assertTrue(out.contains("plist.edit schemeType=InfoPlist rawValuesShowed=false editActionsCounter=1"), out)

    val before = editor.diskText
    // CFBundleName is already a sibling, so the rename is refused; the file and the counter stay
    // as they were.
    rename("CFBundleVersion", "Bundle name")
    assertEquals(before, editor.diskText)
    assertEquals(1, model.editCounter)
  }

  @Test
  fun `the type column offers the types the scheme allows, and a changed type keeps what the conversion keeps`() {
    // A file with no scheme, holding one integer and one string.
    val editor = EditorFixture(dir).open("other.plist", "<plist><dict><key>n</key><integer>3</integer><key>s</key><string>abcdefghij</string></dict></plist>")
    val out = printed {
      onEdt {
        val node = editor.model.node("n")
        // With no scheme, the type combo box offers every PlistNodeType.
        assertEquals(PlistNodeType.values().size, editor.table.editCell(node, 1).find<JComboBox<*>>()!!.itemCount)
        // The editor is cancelled so that it saves nothing, and the type is then set on the model
        // directly.
        editor.table.table.cellEditor.cancelCellEditing()
        editor.model.setValueAt(PlistNodeType.String, node, 1)
      }
    }
    // The integer 3 becomes the string "3".
    assertEquals("3", editor.disk["n"])
    onEdt { editor.model.setValueAt(PlistNodeType.Data, editor.model.node("s"), 1) }
    // A string changed to Data keeps the bytes of its text.
    assertArrayEquals("abcdefghij".toByteArray(), editor.disk["s"] as ByteArray)
    assertTrue(out.contains("plist.item.typeEdited schemeType=EmptyScheme nodeType=String nodeParent=Root"), out)

    val info = EditorFixture(dir).open("Info.plist")
    val before = info.diskText
    onEdt {
      val pinned = info.model.node("LSUIPresentationMode")
      val comboBox = info.table.editCell(pinned, 1).find<JComboBox<*>>()!!
      // A key whose type the scheme fixes gets a disabled combo box with one item, and a direct
      // change to String is refused, so the file stays as it was.
      assertEquals(1 to false, comboBox.itemCount to comboBox.isEnabled)
      info.table.table.cellEditor.cancelCellEditing()
      info.model.setValueAt(PlistNodeType.String, pinned, 1)
    }
    assertEquals(before, info.diskText)
  }

  @Test
  fun `values are edited as text, number, YES or NO and date, and text that is no number changes nothing`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val view = editor.table
    // Opens the value editor, lets the block type into it, then stops editing to commit.
    fun edit(key: String, type: (java.awt.Component) -> Unit) = onEdt {
      type(view.editCell(editor.model.node(key), 2))
      view.table.cellEditor.stopCellEditing()
    }
    val out = printed { edit("CFBundleName") { (it as JTextField).text = "Renamed" } }
    assertEquals("Renamed", editor.disk["CFBundleName"])
    assertTrue(out.contains("plist.edit schemeType=InfoPlist rawValuesShowed=false editActionsCounter=1"), out)
    // "four" is no number, so the stored value stays 2, and the counter does not move.
    edit("LSUIPresentationMode") { (it as JTextField).text = "four" }
    assertEquals(2, editor.disk["LSUIPresentationMode"])
    edit("LSUIPresentationMode") { (it as JTextField).text = "4" }
    assertEquals(4, editor.disk["LSUIPresentationMode"])
    // A boolean is edited in a combo box of true and false.
    edit("LSRequiresIPhoneOS") { it.find<JComboBox<*>>()!!.selectedItem = false }
    assertEquals(false, editor.disk["LSRequiresIPhoneOS"])
    // Only "Renamed", 4 and false changed something, so the counter is 3.
    assertEquals(3, editor.model.editCounter)

    val dated = EditorFixture(dir).open("dated.plist", "<plist><dict><key>d</key><date>2024-01-31T12:00:00Z</date></dict></plist>")
    val newDate = Date(1_700_000_000_000)
    onEdt {
      val field = dated.table.editCell(dated.model.node("d"), 2) as ValueDateFormattedField
      // The text is formatted with the same date format that the field parses, so committing it
      // gives back newDate.
      field.text = PlistNodeType.Date.dateFormat.format(newDate)
      dated.table.table.cellEditor.stopCellEditing()
    }
    assertEquals(newDate, dated.disk["d"])
  }

  @Test
  fun `move up and down reorders keys and array items, keeps rows expanded and stops at the ends`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val model = editor.model
    val tree = editor.table.tree
    onEdt {
      tree.expandRow(5)
      model.selectNode(model.node("UISupportedInterfaceOrientations", 0))
      // The first item cannot move up.
      assertFalse(model.canMoveUpSelected)
      model.moveDownSelected()
      // After the move it is the last of two items, so it cannot move down.
      assertFalse(model.canMoveDownSelected)
      // An array item's id is its index.
      assertEquals(1, model.selectedNode!!.id)
      // The expanded row is still expanded after the edit.
      assertTrue(tree.isExpanded(5))
    }
    assertEquals(listOf("UIInterfaceOrientationLandscapeLeft", "UIInterfaceOrientationPortrait"), editor.disk["UISupportedInterfaceOrientations"])
    onEdt { model.selectNode(model.node("CFBundlePackageType")); model.moveUpSelected() }
    // Moving CFBundlePackageType up swaps the first two dictionary keys.
    assertEquals(listOf("CFBundlePackageType", "CFBundleName"), editor.disk.keys.take(2))
    // Both moves changed the file, so the counter is 2.
    assertEquals(2, model.editCounter)
  }
}
