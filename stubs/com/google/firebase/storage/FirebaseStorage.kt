// Local stand-in for the cloud storage library: serves a bucket from the folder named by the
// system property "storage.root".
package com.google.firebase.storage

import com.google.firebase.Firebase

class FirebaseStorage internal constructor() {

    val reference: StorageReference
        get() = StorageReference("")
}

// Every bucket is served from the same local folder.
fun Firebase.storage(url: String): FirebaseStorage = FirebaseStorage()
