/*
 * Holds the name of the custom JPush message permission.
 */
package cn.ralmenex;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="cn.ralmenex.permission.JPUSH_MESSAGE";
    }
}
