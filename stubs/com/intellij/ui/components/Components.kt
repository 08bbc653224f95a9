// Stand-in for the host IDE's labels and option button (not the real platform).
package com.intellij.ui.components

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.menuItem
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import javax.swing.Action
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPopupMenu
import javax.swing.UIManager

open class JBLabel : JLabel()

/** A label that looks like a combo box: its text, then a down arrow. */
class JBComboBoxLabel : JBLabel() {
  init {
    horizontalTextPosition = LEFT
    isOpaque = true
  }

  fun setSelectionIcon() {
    icon = Arrow(UIManager.getColor("Table.selectionForeground"))
  }

  fun setRegularIcon() {
    icon = Arrow(Color.GRAY)
  }

  private class Arrow(private val color: Color) : Icon {
    override fun getIconWidth() = 9
    override fun getIconHeight() = 5
    override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
      g.color = color
      g.fillPolygon(intArrayOf(x, x + 8, x + 4), intArrayOf(y, y, y + 4), 3)
    }
  }
}

/** A button whose popup lists the option actions. Swing options given to the constructor are not
 * shown by this stand-in; setOptions gives them. */
class JBOptionButton(action: Action?, options: Array<Action>?) : JButton(action) {
  var options: List<AnAction> = emptyList()
    private set

  fun setOptions(options: List<AnAction>) {
    this.options = options
  }

  fun showPopup() {
    JPopupMenu().apply { options.forEach { add(it.menuItem()) } }.show(this, 0, height)
  }
}
