// Stand-in for the Linphone SIP library (old Java API, served nowhere): why a call or message ended.
package org.linphone.core;

public enum Reason { None, Declined, NotFound, IOError }
