// Stand-in for the host IDE's popup chooser (not the real platform): a list in a popup under a
// component. It never takes the focus, so keys stay with the component it completes.
package com.intellij.openapi.ui.popup

import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JList
import javax.swing.JPopupMenu
import javax.swing.JScrollPane
import javax.swing.ListCellRenderer
import javax.swing.event.PopupMenuEvent
import javax.swing.event.PopupMenuListener

class JBPopup internal constructor(private val menu: JPopupMenu, private val onCancel: () -> Boolean) {
  fun showUnderneathOf(component: Component) {
    if (component.isShowing) menu.show(component, 0, component.height)
  }

  fun cancel() {
    if (menu.isVisible) menu.isVisible = false else onCancel()
  }
}

class PopupChooserBuilder<T> internal constructor(items: List<T>) {
  private val list = JList(java.util.Vector(items)).apply { isFocusable = false }
  private var chosen: (T) -> Unit = {}
  private var onCancel: () -> Boolean = { true }

  fun setRenderer(renderer: ListCellRenderer<in T>) = apply { list.cellRenderer = renderer }

  fun setSelectedValue(value: T?, shouldScroll: Boolean) = apply { list.setSelectedValue(value, shouldScroll) }

  fun setItemChosenCallback(callback: (T) -> Unit) = apply { chosen = callback }

  fun setCancelCallback(callback: () -> Boolean) = apply { onCancel = callback }

  /** The stand-in's popup is never movable, never takes the focus (so requestFocus has no effect and
   * Enter stays with the component completed), selects on click only and closes on a click outside:
   * these settings are taken as asked. */
  fun setMovable(movable: Boolean) = this

  fun setRequestFocus(requestFocus: Boolean) = this

  fun setAutoselectOnMouseMove(autoselect: Boolean) = this

  fun setCancelOnClickOutside(cancel: Boolean) = this

  fun setCloseOnEnter(close: Boolean) = this

  fun createPopup(): JBPopup {
    val menu = JPopupMenu().apply {
      isFocusable = false
      add(JScrollPane(list))
    }
    var choosing = false
    menu.addPopupMenuListener(object : PopupMenuListener {
      override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {}
      override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
        if (!choosing) onCancel()
      }
      override fun popupMenuCanceled(e: PopupMenuEvent) {}
    })
    list.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        val value = list.selectedValue ?: return
        choosing = true
        menu.isVisible = false
        chosen(value)
      }
    })
    return JBPopup(menu, onCancel)
  }
}

class JBPopupFactory {
  fun <T> createPopupChooserBuilder(items: List<T>) = PopupChooserBuilder(items)

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance() = instance
  }
}
