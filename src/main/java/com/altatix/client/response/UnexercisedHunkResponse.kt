/*
 * A hunk string that no case exercises, with why.
 */
package com.altatix.client.response

data class UnexercisedHunkResponse(val hunk: String = "", val why: String = "")
