/*
 * Extension helpers shared by the UI: they fill files from streams, set asset images and toasts,
 * add or replace fragments in R.id.container, and show or hide the soft keyboard. The fragment
 * helpers take a nullable FragmentManager; when it is null, every step is skipped through safe
 * calls and no transaction is made.
 */
package com.pd.worldmap.Common

import android.graphics.drawable.Drawable
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.pd.worldmap.R
import java.io.File
import java.io.InputStream

/**
 * Opening the output stream truncates any existing file; only the file stream is closed by use, so
 * the caller must close inputStream.
 */
fun File.copyInputStreamToFile(inputStream: InputStream) {
    this.outputStream().use { fileOut ->
        inputStream.copyTo(fileOut)
    }
}

/**
 * url is relative to the assets folder "files", e.g. "a.png" opens files/a.png; a missing asset
 * throws IOException.
 */
fun ImageView.setImage(url: String) {
    val open = context.assets.open("files/$url")
    val dr = open.use { Drawable.createFromStream(it, null) }

    this.setImageDrawable(dr)
}

fun String.showToast(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}

/**
 * The fragment's own tag is used for both the container entry and the back-stack name; a null
 * isAddToStack counts as false.
 */
fun Fragment.add(fragmentManager: FragmentManager?, isAddToStack: Boolean?) {
    val transaction = fragmentManager?.beginTransaction()
    transaction?.add(R.id.container, this, tag)
    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    if (isAddToStack == true) transaction?.addToBackStack(tag)
    transaction?.commit()
}

/**
 * The tag is the class name, so every instance of one fragment class gets the same tag.
 */
fun Fragment.replace(fragmentManager: FragmentManager?, isAddToStack: Boolean?) {
    val transaction = fragmentManager?.beginTransaction()
    transaction?.replace(R.id.container, this, this.javaClass.name)
    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    if (isAddToStack == true) transaction?.addToBackStack(this.javaClass.name)
    transaction?.commit()
}

/**
 * Focus is requested first so the soft input has a focused view to attach to.
 */
fun View.openKeyboard() {
    this.requestFocus()
    (this.context
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, 0)
}

/**
 * Hiding works through the window token of this view, so the view must be attached to a window.
 */
fun View.closeKeyboard() {
    (this.context
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(this.windowToken, 0)
}

/**
 * When nothing has focus, no keyboard call is made.
 */
fun FragmentActivity.closeKeyboard() {
    this.currentFocus?.let { v -> v.closeKeyboard() }
}

fun FragmentActivity.openKeyboard() {
    this.currentFocus?.let { v -> v.openKeyboard() }
}
