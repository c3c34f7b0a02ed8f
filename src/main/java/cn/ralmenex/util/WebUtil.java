/*
 * Declares an empty utility class with no fields or methods.
 */
package cn.ralmenex.util;

public class WebUtil {

}
