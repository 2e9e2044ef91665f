// Stand-in for the Linphone SIP library (old Java API, served nowhere): file-transfer buffer; the stand-in transfers no files.
package org.linphone.core;

public interface LinphoneBuffer {
}
