// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here; a push service): the app reads
// nothing from it.
package com.google.firebase.messaging;

public class RemoteMessage {
}
