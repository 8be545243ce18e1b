/*
 * The app's palette: navy and blue for headings and the welcome banner, coral for dates, sectors
 * and offers on pale coral, cream behind the screens, white cards, ink and muted text.
 */
package fr.norlera.app.ui

import androidx.compose.ui.graphics.Color

object Brand {
    val navy = Color(0xFF1B2F57)
    val blue = Color(0xFF2A63A8)
    val lightBlue = Color(0xFFDCE9F6)
    val coral = Color(0xFFB23F2A)
    val paleCoral = Color(0xFFFBE3DA)
    val cream = Color(0xFFFBF6EC)
    val white = Color(0xFFFFFFFF)
    val ink = Color(0xFF1F2430)
    val muted = Color(0xFF5D6472)
}
