// Stand-in for the host IDE's usage statistics fields (not the real platform).
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T>(val name: String) {
  internal fun format(value: T) = "$name=${text(value)}"

  protected open fun text(value: T) = value.toString()
}

class BooleanEventField(name: String) : EventField<Boolean>(name)

class IntEventField(name: String) : EventField<Int>(name)

/**
 * enumClass is ignored here.
 */
class EnumEventField<T : Enum<*>>(name: String, enumClass: Class<T>, private val transform: (T) -> String) :
  EventField<T>(name) {
  override fun text(value: T) = transform(value)
}
