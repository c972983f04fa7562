// Local stand-in for the cloud storage library: serves a bucket from the folder named by the
// system property "storage.root".
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executors

// File work runs on one background thread; a daemon, so it never keeps the process alive.
private val executor = Executors.newSingleThreadExecutor { Thread(it, "storage").apply { isDaemon = true } }

class StorageReference internal constructor(private val path: String) {

    fun child(pathString: String): StorageReference =
        StorageReference(if (path.isEmpty()) pathString else "$path/$pathString")

    // Copies the object into destinationFile; listeners run on the main thread.
    fun getFile(destinationFile: File): Task<File> = Tasks.call(executor) {
        file().inputStream().use { input -> destinationFile.outputStream().use { input.copyTo(it) } }
        destinationFile
    }

    // A file: Uri of the object; fails when it isn't there.
    val downloadUrl: Task<Uri>
        get() = Tasks.call(executor) {
            val file = file()
            // A missing object fails with FileNotFoundException here, where Firebase fails with a
            // StorageException.
            if (!file.isFile) throw FileNotFoundException(file.path)
            Uri.fromFile(file)
        }

    private fun file() = File(System.getProperty("storage.root"), path)
}
