package com.naver.kaleido;

/**
 * Shows a data type as it was after each of its changes: replay(i) gives a detached copy as it
 * stood right after change i (0 is the oldest). A replayer handed to onRemoteOperations covers
 * the changes that arrived in that call.
 */
public interface Replayer<T extends KaleidoDataType> {

    /**
     * @return the number of changes this replayer steps through
     */
    int size();

    /**
     * @param index 0 to size() - 1
     * @return a copy of the data type, not attached to the client, as it was after that change
     */
    T replay(int index);
}
