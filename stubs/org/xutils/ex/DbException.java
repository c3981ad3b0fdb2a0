/*
 * Stand-in for xUtils 3's DbException.
 */
package org.xutils.ex;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
