/*
 * Returns the per-app locales set through AppCompatDelegate as a language-tag string.
 */
package pl.zendavio.prawojazdy.firebase

import androidx.appcompat.app.AppCompatDelegate

object LanguageHelper {

    fun checkLocale(): String{

        return AppCompatDelegate.getApplicationLocales( ).toLanguageTags()

    }
}
