package intellij.cidr.cocoaPlistEditor.plistEditor

import host.undo
import java.awt.event.KeyEvent
import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Jobs 9, 14 and 15: the table and the document follow each other. */
class DocumentSyncTest {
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
      model.moveDownSelected()
    }
    val moved = editor.diskText
    onEdt { model.removeSelected() }
    onEdt { undo(fixture.project, editor, redo = false) }
    onEdt {
      assertEquals(moved, editor.diskText)
      assertEquals(listOf("UISupportedInterfaceOrientations", 1), model.selectedNode!!.plistPath)
      assertTrue(editor.table.tree.isExpanded(5))
      undo(fixture.project, editor, redo = false)
    }
    onEdt {
      assertEquals(original, editor.diskText)
      assertEquals(listOf("UISupportedInterfaceOrientations", 0), model.selectedNode!!.plistPath)
      undo(fixture.project, editor, redo = true)
    }
    onEdt {
      assertEquals(moved, editor.diskText)
      assertEquals(listOf("UISupportedInterfaceOrientations", 1), model.selectedNode!!.plistPath)
    }
  }

  @Test
  fun `a file changed by another program shows when the editor is selected again, and its own saves do not reload it`() {
    val editor = EditorFixture(dir).open("Info.plist")
    val view = onEdt { editor.table }
    onEdt { editor.model.addNodeAfterSelected() }
    onEdt { editor.deselectNotify() }
    onEdt { editor.selectNotify() }
    assertSame(view, onEdt { editor.table })

    onEdt { editor.deselectNotify() }
    val file = File(editor.file.path)
    file.writeText(INFO_PLIST.replace("Example", "Changed outside"))
    file.setLastModified(file.lastModified() + 5000)
    onEdt { editor.selectNotify() }
    onEdt {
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
      text.forEach { char -> tree.keyListeners.forEach { it.keyTyped(KeyEvent(tree, KeyEvent.KEY_TYPED, time, 0, KeyEvent.VK_UNDEFINED, char)) } }
    }
    type("landsc")
    assertEquals(listOf("UISupportedInterfaceOrientations", 1), onEdt { editor.model.selectedNode!!.plistPath })
    Thread.sleep(1100)
    type("LSUI")
    assertEquals(listOf("LSUIPresentationMode"), onEdt { editor.model.selectedNode!!.plistPath })
  }
}
