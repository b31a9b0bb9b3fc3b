package com.dalnovo.android

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartSmokeTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @After fun tearDown() = stopKoin()

    @Test
    fun noSessionShowsLogin() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Não tem conta? Criar conta")).fetchSemanticsNodes().isNotEmpty() }
    }
}
