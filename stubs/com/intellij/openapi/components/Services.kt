// Stand-in for the host IDE's service container (not the real platform): one instance per class,
// made with its no-argument constructor on first use unless the host registered one.
package com.intellij.openapi.components

import java.util.concurrent.ConcurrentHashMap

annotation class Service

private val services = ConcurrentHashMap<Class<*>, Any>()

/** Used by the host to hand in its own implementation of a service. */
fun <T : Any> registerService(cls: Class<T>, instance: T) {
  services[cls] = instance
}

/** Built outside the map, as a constructor may ask for other services; the first one put stays. */
fun <T : Any> getService(cls: Class<T>): T =
  cls.cast(services[cls] ?: cls.getDeclaredConstructor().newInstance().let { services.putIfAbsent(cls, it) ?: it })

inline fun <reified T : Any> service(): T = getService(T::class.java)
