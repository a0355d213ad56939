// Stand-in for Toasty (es.dmoral:toasty, served only by JitPack): plain android.widget.Toast messages.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Gives plain Toasts and ignores withIcon, unlike Toasty, which tints error, success and warning
 * toasts and adds an icon.
 */
object Toasty {
    const val LENGTH_SHORT = Toast.LENGTH_SHORT
    const val LENGTH_LONG = Toast.LENGTH_LONG

    fun normal(context: Context, message: CharSequence?): Toast = Toast.makeText(context, message, LENGTH_SHORT)

    fun error(context: Context, message: CharSequence?, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)

    fun error(context: Context, @StringRes message: Int, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        error(context, context.getString(message), duration, withIcon)

    fun success(context: Context, message: CharSequence?, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)

    fun warning(context: Context, message: CharSequence?, duration: Int = LENGTH_SHORT, withIcon: Boolean = true): Toast =
        Toast.makeText(context, message, duration)
}
