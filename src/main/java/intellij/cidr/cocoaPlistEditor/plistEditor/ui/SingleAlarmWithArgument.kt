/*
 * Debounces calls on the EDT: `fire` stores the latest value and restarts the delay, so only the
 * last value sent within one delay reaches `handler`.
 */
package intellij.cidr.cocoaPlistEditor.plistEditor.ui

import com.intellij.openapi.Disposable
import com.intellij.util.SingleAlarm

class SingleAlarmWithArgument<in T>(delay: Int, parentDisposable: Disposable,
                                    private val handler: (T) -> Unit) {
    private var myArgument: T? = null
    private val alarm =
        SingleAlarm.singleEdtAlarm(delay, parentDisposable, Runnable { handle() })

    private fun handle() {
        // Does nothing if `fire` was never called; `cancel` keeps the stored value.
        myArgument?.let {
            handler(it)
        }
    }

    fun fire(value: @UnsafeVariance T) {
        myArgument = value
        alarm.cancelAndRequest()
    }

    fun cancel() {
        alarm.cancel()
    }
}
