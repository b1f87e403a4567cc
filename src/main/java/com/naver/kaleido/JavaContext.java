package com.naver.kaleido;

/**
 * Kaleido's context for plain Java applications. The class given is where a relative
 * "kaleido_conf" resource is looked up.
 */
public final class JavaContext extends JavaContextImpl {

    public JavaContext(Class clazz) {
        super(clazz);
    }
}
