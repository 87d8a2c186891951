/*
 * A range's sneak: titled stories of changed files, in server order.
 */
package com.altatix.client.response

data class SneakResponse(val stories: List<SneakStory> = emptyList())
