package com.dalnovo.android.components

private data class PhoneCountry(
    val name: String,
    val dialCode: String
)
