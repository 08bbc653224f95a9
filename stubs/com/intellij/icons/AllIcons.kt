// Stand-in for the host IDE's icon set (not the real platform): blank placeholders.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  object General {
    val Add: Icon = blank()
    val Remove: Icon = blank()
  }

  object Toolbar {
    val Xcode: Icon = blank()
    val Locale: Icon = blank()
  }

  private fun blank(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}
