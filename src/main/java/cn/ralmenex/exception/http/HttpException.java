/*
 * Checked exception that keeps an int code; toString prints it as Unknown(code).
 */
package cn.ralmenex.exception.http;

public class HttpException extends Exception {
    private int code;

    public HttpException(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "Unknown(" + code + ")";
    }
}
