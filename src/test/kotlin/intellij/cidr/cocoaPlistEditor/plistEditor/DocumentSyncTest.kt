/*
 * Checks that the table and the plist file stay in step. Undo and redo restore the text, selection
 * and expanded rows, and undo keeps the raw mode and the chosen scheme. Only a change made outside
 * rebuilds the view when the editor is selected again. The toolbar's expand and collapse, and
 * typing for speed search, are checked too. Each test opens an editor in a fresh temporary
 * directory, runs UI work through onEdt and reads the saved file through diskText or disk.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ui.components.JBOptionButton
import host.undo
import java.awt.event.KeyEvent
import java.io.File
import javax.swing.JTextField
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Expand and collapse, speed search, undo and redo, and reloads: the table and the document follow each other. */
class DocumentSyncTest {
  /**
   * JUnit gives each test its own empty directory, so one test's files never reach another.
   */
  @TempDir
  lateinit var dir: File

  @Test
  fun `undo brings back the text, the file, the selection and the expanded rows, one edit at a time, and redo does it again`() {
    val fixture = EditorFixture(dir)
    val editor = fixture.open("Info.plist")
    val model = editor.model
    val original = editor.diskText
    onEdt {
      editor.table.tree.expandRow(5)
      model.selectNode(model.node("UISupportedInterfaceOrientations", 0))
      // The item moves to index 1, and row 5 must stay expanded through this first edit.
      model.moveDownSelected()
    }
    val moved = editor.diskText
    // A second edit, run after the move was saved.
    onEdt { model.removeSelected() }
    // The first undo should give back the file as it was after the move, with the moved item
    // selected at index 1.
    onEdt { undo(fixture.project, editor, redo = false) }
    onEdt {
      assertEquals(moved, editor.diskText)
      assertEquals(listOf("UISupportedInterfaceOrientations", 1), model.selectedNode!!.plistPath)
      assertTrue(editor.table.tree.isExpanded(5))
      // The second undo brings back the file as first opened, with the item at index 0.
      undo(fixture.project, editor, redo = false)
    }
    onEdt {
      assertEquals(original, editor.diskText)
      assertEquals(listOf("UISupportedInterfaceOrientations", 0), model.selectedNode!!.plistPath)
      // Redo replays the move, selection included.
      undo(fixture.project, editor, redo = true)
    }
    onEdt {
      assertEquals(moved, editor.diskText)
      assertEquals(listOf("UISupportedInterfaceOrientations", 1), model.selectedNode!!.plistPath)
    }
  }

  @Test
  fun `after undo the toolbar and the keys keep the raw mode and the picked scheme, and a rename by name is saved raw`() {
    val fixture = EditorFixture(dir)
    val editor = fixture.open("Info.plist")
    // Raw mode goes on and one node is added, so undo has one edit to revert while the toggle is
    // expected to stay.
    onEdt { editor.button("Raw Keys and Values").doClick(); editor.model.addNodeAfterSelected() }
    onEdt { undo(fixture.project, editor, redo = false) }
    onEdt {
      assertTrue(editor.button("Raw Keys and Values").isSelected)
      // In raw mode the key column shows the raw key.
      assertEquals("CFBundlePackageType", editor.table.keyText(2))
      // Raw mode goes off again, so the rename below is typed by localized name.
      editor.button("Raw Keys and Values").doClick()
      editor.model.selectNode(editor.model.node("LSUIPresentationMode"))
      editor.model.startEditSelected()
      editor.table.tree.find<JTextField>()!!.text = "Bundle version"
      editor.table.tree.stopEditing()
    }
    // The localized name typed is stored under its raw key.
    assertEquals("CFBundleVersion", editor.disk.keys.toList()[2])

    val settings = fixture.open("Settings.plist", INFO_PLIST.replace("<key>CFBundleName", "<key>Other</key><integer>3</integer><key>CFBundleName"))
    onEdt {
      // Picks the first scheme that the option button offers; the assert below names it
      // Info.plist.
      settings.component.find<JBOptionButton>()!!.options[0].actionPerformed(AnActionEvent(Presentation()))
      settings.model.addNodeAfterSelected()
    }
    onEdt { undo(fixture.project, settings, redo = false) }
    onEdt {
      assertEquals("Scheme: Info.plist", settings.component.find<JBOptionButton>()!!.text)
      // With that scheme kept, the key column shows the localized name.
      assertEquals("Bundle name", settings.table.keyText(2))
    }
  }

  @Test
  fun `a file changed by another program shows when the editor is selected again, and its own saves do not reload it`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val view = onEdt { editor.table }
    onEdt { editor.model.addNodeAfterSelected() }
    onEdt { editor.deselectNotify() }
    onEdt { editor.selectNotify() }
    // The editor's own save must not count as an outside change, so the same view comes back.
    assertSame(view, onEdt { editor.table })

    onEdt { editor.deselectNotify() }
    val file = File(editor.file.path)
    file.writeText(INFO_PLIST.replace("Example", "Changed outside"))
    // The modification time moves forward, so the file is newer than the editor's own save.
    file.setLastModified(file.lastModified() + 5000)
    onEdt { editor.selectNotify() }
    onEdt {
      // A reload builds a new table.
      assertNotSame(view, editor.table)
      assertEquals("Changed outside", editor.table.cellText(1, 1))
    }
  }

  @Test
  fun `expand all opens every row and collapse all closes them to the first level`() {
    val editor = EditorFixture(dir).open("Info.plist")
    onEdt {
      val tree = editor.table.tree
      editor.button("Expand All").doClick()
      assertEquals(10, tree.rowCount)
      editor.button("Collapse All").doClick()
      assertEquals(7, tree.rowCount)
    }
  }

  @Test
  fun `typing on the tree selects the first row whose key and value hold the letters`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val tree = onEdt { editor.table.tree.apply { expandRow(5) } }
    fun type(text: String) = onEdt {
      val time = System.currentTimeMillis()
      // Letters go straight to the tree's key listeners as KEY_TYPED events with one timestamp, as
      // if typed quickly.
      text.forEach { char -> tree.keyListeners.forEach { it.keyTyped(KeyEvent(tree, KeyEvent.KEY_TYPED, time, 0, KeyEvent.VK_UNDEFINED, char)) } }
    }
    type("landsc")
    assertEquals(listOf("UISupportedInterfaceOrientations", 1), onEdt { editor.model.selectedNode!!.plistPath })
    // Pauses, so the next letters start a new search instead of extending "landsc".
    Thread.sleep(1100)
    type("LSUI")
    assertEquals(listOf("LSUIPresentationMode"), onEdt { editor.model.selectedNode!!.plistPath })
  }
}
