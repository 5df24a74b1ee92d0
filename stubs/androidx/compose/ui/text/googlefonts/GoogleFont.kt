// Local stand-in for androidx.compose.ui:ui-text-google-fonts, which is not served here. Nothing is
// downloaded: a GoogleFont resolves to the app's font resource named after it in lower case
// (res/font/boogaloo.ttf, res/font/nunito.ttf), copies of DejaVu Sans.
package androidx.compose.ui.text.googlefonts

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.ArrayRes
import androidx.compose.ui.text.font.AndroidFont
import androidx.compose.ui.text.font.FontLoadingStrategy
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.res.ResourcesCompat

/** A font family by name, as in ui-text-google-fonts. */
class GoogleFont(val name: String, val bestEffort: Boolean = true) {
    /** The downloadable-fonts provider; the stand-in keeps its values and reads none. */
    class Provider(
        val providerAuthority: String,
        val providerPackage: String,
        @ArrayRes val certificates: Int
    )
}

/** A [androidx.compose.ui.text.font.Font] for [googleFont], loaded from res/font. */
fun Font(
    googleFont: GoogleFont,
    fontProvider: GoogleFont.Provider,
    weight: FontWeight = FontWeight.W400,
    style: FontStyle = FontStyle.Normal
): androidx.compose.ui.text.font.Font = LocalGoogleFont(googleFont, weight, style)

private class LocalGoogleFont(
    val googleFont: GoogleFont,
    override val weight: FontWeight,
    override val style: FontStyle
) : AndroidFont(FontLoadingStrategy.Blocking, ResourceLoader, FontVariation.Settings())

/** Resolves the resource id by name, since the checked-in R has no R.font. */
private object ResourceLoader : AndroidFont.TypefaceLoader {
    override fun loadBlocking(context: Context, font: AndroidFont): Typeface? {
        val name = (font as LocalGoogleFont).googleFont.name.lowercase()
        val id = context.resources.getIdentifier(name, "font", context.packageName)
        return if (id == 0) null else ResourcesCompat.getFont(context, id)
    }

    override suspend fun awaitLoad(context: Context, font: AndroidFont): Typeface? =
        loadBlocking(context, font)
}
