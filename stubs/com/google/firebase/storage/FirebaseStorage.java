// Stand-in for Firebase Storage's entry point (com.google.firebase.storage.FirebaseStorage).
// Not the library: the "bucket" is the local folder named by the system property
// photosuit.storage.dir (read at each download, see StorageReference.getFile).
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
