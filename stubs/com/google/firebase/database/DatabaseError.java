// Stand-in for the Firebase Realtime Database (not served here): a read that was refused.
package com.google.firebase.database;

/**
 * Empty in this stub; Firebase's DatabaseError carries a code, a message and details.
 */
public class DatabaseError {
}
