package com.naver.kaleido;

/**
 * The state of a data type as the user sees it (see FullDataState.getDataState).
 */
public enum DataTypeState {
    ATTACHING,
    LOCALLY_STORED,
    ATTACHED,
    MEMORY_ONLY,
    UNLOADED
}
