// Stand-in for xUtils3's DbException (not served by any registry): the checked error of the database stand-in.
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
