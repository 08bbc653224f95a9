// Stand-in for the host IDE's usage statistics (not the real platform): logging an event prints it
// with its fields to standard output.
package com.intellij.internal.statistic.eventLog

import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.openapi.project.Project

class EventLogGroup(val id: String, val version: Int) {
  fun <A> registerEvent(eventId: String, a: EventField<A>) = EventId1(this, eventId, a)

  fun <A, B> registerEvent(eventId: String, a: EventField<A>, b: EventField<B>) = EventId2(this, eventId, a, b)

  fun <A, B, C> registerEvent(eventId: String, a: EventField<A>, b: EventField<B>, c: EventField<C>) =
    EventId3(this, eventId, a, b, c)

  internal fun print(eventId: String, vararg fields: String) {
    println("[statistics] $id.$eventId ${fields.joinToString(" ")}")
  }
}

class EventId1<A>(private val group: EventLogGroup, private val eventId: String, private val a: EventField<A>) {
  /**
   * log ignores its project argument here, whereas the platform's EventId classes record the event
   * in the usage log for that project.
   */
  fun log(project: Project?, valueA: A) = group.print(eventId, a.format(valueA))
}

class EventId2<A, B>(private val group: EventLogGroup, private val eventId: String,
                     private val a: EventField<A>, private val b: EventField<B>) {
  fun log(project: Project?, valueA: A, valueB: B) = group.print(eventId, a.format(valueA), b.format(valueB))
}

class EventId3<A, B, C>(private val group: EventLogGroup, private val eventId: String,
                        private val a: EventField<A>, private val b: EventField<B>, private val c: EventField<C>) {
  fun log(project: Project?, valueA: A, valueB: B, valueC: C) =
    group.print(eventId, a.format(valueA), b.format(valueB), c.format(valueC))
}
