/*
 * Holds an operation handler and a list of parameters; off reports true when no handler is set.
 */
package com.naver.kaleido;

import java.util.LinkedList;

class BaseRunnableDelivery {
    OperationHandler handler;
    LinkedList<Object> parameters;
    
    BaseRunnableDelivery(OperationHandler handler) {
        this.handler = handler;
        this.parameters = new LinkedList<Object>();
    }
    
    boolean off() {
        return handler == null;
    }
}
