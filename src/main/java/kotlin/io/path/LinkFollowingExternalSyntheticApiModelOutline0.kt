/*
 * Static one-line helpers that forward to Android view calls for window insets and autofill, or
 * build a FileSystemException from a file string. Each helper returns or passes on only what the
 * wrapped call gives, and no state is kept between calls.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package kotlin.io.path

import android.view.ViewStructure
import android.view.WindowInsets
import android.view.autofill.AutofillId
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import java.nio.file.FileSystemException

object LinkFollowingExternalSyntheticApiModelOutline0 {

    @JvmStatic
    fun newFileSystemException(file: String?): FileSystemException {
        return FileSystemException(file)
    }

    @JvmStatic
    fun getRootWindowInsets(outer: BaseTransientBottomBar.SnackbarBaseLayout): WindowInsets? {
        return outer.rootWindowInsets
    }

    @JvmStatic
    fun onProvideAutofillStructure(
        outer: TextInputLayout,
        structure: ViewStructure,
        flags: Int,
    ) {
        outer.onProvideAutofillStructure(structure, flags)
    }

    @JvmStatic
    fun noOp() {
    }

    @JvmStatic
    fun getAutofillId(outer: TextInputLayout): AutofillId? {
        return outer.autofillId
    }

    @JvmStatic
    fun onProvideAutofillVirtualStructure(
        outer: TextInputLayout,
        structure: ViewStructure,
        flags: Int,
    ) {
        outer.onProvideAutofillVirtualStructure(structure, flags)
    }
}
