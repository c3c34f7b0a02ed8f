/*
 * Checked exception holding a request status code, which the constructor sets and getStatusCode
 * returns.
 */
package cn.ralmenex.exception.http;

public class HttpRequestStatusException extends Exception{
    private int statusCode = 0;  
      
    public HttpRequestStatusException(int statusCode){  
        this.statusCode = statusCode;  
    }  
      
    public int getStatusCode(){  
        return statusCode;  
    }  

}
