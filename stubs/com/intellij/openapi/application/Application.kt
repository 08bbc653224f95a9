// Stand-in for the host IDE's application threading (not the real platform): later means later on
// the Swing event thread; a write action just runs, as the stand-in has no read/write lock.
package com.intellij.openapi.application

import javax.swing.SwingUtilities

fun invokeLater(runnable: () -> Unit) = SwingUtilities.invokeLater(runnable)

fun <T> runWriteAction(action: () -> T): T = action()
