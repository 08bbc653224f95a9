// Stand-in for the host IDE's SingleAlarm (not the real platform): runs a task on the Swing event
// thread once a delay has passed since the last request.
package com.intellij.util

import com.intellij.openapi.Disposable
import javax.swing.Timer

class SingleAlarm private constructor(delay: Int, task: Runnable) {
  private val timer = Timer(delay) { task.run() }.apply { isRepeats = false }

  fun cancelAndRequest() = timer.restart()

  fun cancel() = timer.stop()

  companion object {
    /** The alarm lives as long as its owner; the stand-in's owners are never disposed. */
    @JvmStatic
    fun singleEdtAlarm(delay: Int, parentDisposable: Disposable, task: Runnable) = SingleAlarm(delay, task)
  }
}
