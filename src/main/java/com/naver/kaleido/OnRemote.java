package com.naver.kaleido;

/**
 * The changes that other clients made to a {@code KaleidoData}, handed to
 * {@link DataHandler#onRemoteOperations(OnRemote)} once they are applied.
 */
public final class OnRemote<T extends KaleidoDataType> {
    private final Replayer<T> replayer;
    private final T data;

    OnRemote(Replayer<T> replayer, T data) {
        this.replayer = replayer;
        this.data = data;
    }

    /**
     * clazz serves only to fix W at the call site.
     */
    static <W extends KaleidoDataType> OnRemote<W> create(Replayer<W> replayer, W data, Class<?> clazz) {
        return new OnRemote<W>(replayer, data);
    }

    /**
     * @return the {@code KaleidoData} with the changes applied
     */
    public T getData() {
        return data;
    }

    /**
     * @return a replayer over the changes received
     */
    public Replayer<T> getReplayer() {
        return replayer;
    }
}
