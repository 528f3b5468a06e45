package app.navigation

import e.a.e0.b_2

fun b_2.setCompletionReason(reason: String = "Best-effort completion") = Unit
