/*
 * Holds the one shared Jackson mapper, built with Kotlin support, for every HTTP body.
 */
package com.altatix.client

import tools.jackson.databind.json.JsonMapper
import tools.jackson.module.kotlin.jacksonMapperBuilder

/** The one JSON mapper, with the Kotlin module, for every body and block read or written. */
object Json {
    val mapper: JsonMapper = jacksonMapperBuilder().build()
}
