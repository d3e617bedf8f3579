package com.taptap.sdk.servicemanager

import java.util.concurrent.ConcurrentHashMap

/**
 * Holds one service for each interface class; getService gives null for one never registered.
 */
object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun registerService(clazz: Class<*>, service: Any) {
        services[clazz] = service
    }

    fun getService(clazz: Class<*>): Any? = services[clazz]
}
