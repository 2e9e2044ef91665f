// Stand-in for the Linphone SIP library (old Java API, served nowhere).
package org.linphone.core;

public enum CallDirection { Outgoing, Incoming }
