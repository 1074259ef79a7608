package com.dralatro.live.education.util

import android.os.Environment
import java.io.File

/** Folder [name] under the app's hidden ".Education" folder on external storage, made if missing. */
fun getDownloadPath(name: String): String {
    val dir = File(Environment.getExternalStorageDirectory(), ".Education" + File.separator + name)
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir.absolutePath
}
