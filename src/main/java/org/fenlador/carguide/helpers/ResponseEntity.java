/*
 * Pairs a generic payload with one of four status values and offers boolean checks over each.
 * Because it implements Serializable, a body of a non-serializable type makes serializing the
 * instance fail.
 */
package org.fenlador.carguide.helpers;

import java.io.Serializable;

public class ResponseEntity<T> implements Serializable{

    public enum HttpStatus {
        OK,
        ERROR,
        EXCEPTION,
        NO_ITEMS_HERE
    }

    private T body;
    private HttpStatus code;

    public ResponseEntity(T body, HttpStatus code) {
        this.body = body;
        this.code = code;
    }

    public T getBody() {
        return body;
    }

    public HttpStatus getCode() {
        return code;
    }

    public void setCode(HttpStatus code) {
        this.code = code;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public boolean isOk() {
        return code == HttpStatus.OK;
    }

    /**
     * This checks only the body, apart from the code, so an OK response can still carry a null
     * body.
     */
    public boolean isNullBody() {
        return body == null;
    }

    public boolean isException() {
        return code == HttpStatus.EXCEPTION;
    }

    public boolean isError() {
        return code == HttpStatus.ERROR;
    }

}
