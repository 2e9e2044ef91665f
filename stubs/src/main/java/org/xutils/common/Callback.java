// Stand-in for xUtils3's Callback (not served by any registry): the app uses it only as a parameter type.
package org.xutils.common;

public interface Callback {
}
