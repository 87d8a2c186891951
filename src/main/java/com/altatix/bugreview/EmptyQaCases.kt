package com.altatix.bugreview

import com.altatix.client.response.QaCaseResponse

/** Default continuation handler: yields no QA cases. */
internal val EmptyQaCases: suspend (String, String) -> List<QaCaseResponse> = { _, _ -> emptyList() }
