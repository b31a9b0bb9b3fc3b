/*
 * Shows a remote image in a tinted, centered box, falling back to a vector icon when the path is
 * blank, while loading or on error. Relative paths become full URLs against a fixed server root
 * before Coil loads them with a crossfade.
 */
package com.dalnovo.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.request.ImageRequest

@Composable
fun RemoteImage(
    path: String?,
    fallbackIcon: ImageVector,
    modifier: Modifier = Modifier,
    backgroundColor: Color = Color(0xFFE8EEFA),
    fallbackTint: Color = Color(0xFF2563EB),
    contentScale: ContentScale = ContentScale.Crop
) {
    // The URL is recomputed only when path changes.
    val imageUrl = remember(path) { resolveRemoteMediaUrl(path) }
    val context = LocalContext.current
    val request = ImageRequest.Builder(context)
        .data(imageUrl)
        .crossfade(true)
        .build()

    Box(
        modifier = modifier.background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // A null URL skips the network request entirely.
        if (imageUrl == null) {
            Icon(imageVector = fallbackIcon, contentDescription = null, tint = fallbackTint)
        } else {
            SubcomposeAsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                loading = { Icon(imageVector = fallbackIcon, contentDescription = null, tint = fallbackTint) },
                success = { SubcomposeAsyncImageContent() },
                error = { Icon(imageVector = fallbackIcon, contentDescription = null, tint = fallbackTint) },
                contentScale = contentScale
            )
        }
    }
}

// Absolute URLs are returned as is; relative paths are resolved against the server root.
fun resolveRemoteMediaUrl(path: String?): String? {
    // Null, empty or whitespace-only paths yield null.
    val rawPath = path?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    if (rawPath.startsWith("http://") || rawPath.startsWith("https://")) return rawPath
    // Cutting at the API segment leaves only the scheme and host, so media paths resolve beside
    // the API rather than under it.
    val apiBase = "https://media-server.example/api/v1"
        .substringBefore("/api/v1")
        .trimEnd('/')
    // For example, "/img/a.png" becomes the root plus "/img/a.png", with any leading slashes
    // collapsed to one.
    return "$apiBase/${rawPath.trimStart('/')}"
}
