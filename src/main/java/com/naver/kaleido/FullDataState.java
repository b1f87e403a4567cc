/*
 * Lists the detailed lifecycle states of a data object, each tied to a fixed byte code, and
 * collapses them into the coarser public DataTypeState.
 */
package com.naver.kaleido;

enum FullDataState {
    ATTACHING((byte) 0),
    LOCALLY_STORED((byte) 1),
    LOCAL_DELETING((byte) 2),
    ATTACHING_OR_CREATING((byte) 4),

    ATTACHED((byte) 11),
    DETACHING((byte) 12),
    DELETING((byte) 13),

    MEMORY_ONLY((byte) 21),
    UNLOADED((byte) 22);

    private final byte code;

    FullDataState(byte code) {
        this.code = code;
    }

    /**
     * Scans all constants in order; the byte code widens to int for the comparison, so 12 yields
     * DETACHING while 3 matches nothing and throws.
     */
    public static FullDataState fromCode(int code) {
        for (FullDataState state : values()) {
            if (state.getCode() == code) {
                return state;
            }
        }

        throw new KaleidoRuntimeException("Invalid data state code");
    }

    public byte getCode() {
        return code;
    }

    /**
     * In-progress states report the state the object still effectively has: DELETING still counts
     * as ATTACHED, while LOCAL_DELETING and DETACHING already report MEMORY_ONLY. No current
     * constant reaches the default branch.
     */
    public DataTypeState getDataState() {
        DataTypeState state;

        switch (this) {
            case ATTACHING_OR_CREATING:
            case ATTACHING:
                state = DataTypeState.ATTACHING;
                break;

            case LOCALLY_STORED:
                state = DataTypeState.LOCALLY_STORED;
                break;

            case ATTACHED:
            case DELETING:
                state = DataTypeState.ATTACHED;
                break;

            case LOCAL_DELETING:
            case DETACHING:
                state = DataTypeState.MEMORY_ONLY;
                break;

            case MEMORY_ONLY:
                state = DataTypeState.MEMORY_ONLY;
                break;

            case UNLOADED:
                state = DataTypeState.UNLOADED;
                break;

            default:
                state = DataTypeState.MEMORY_ONLY;
                break;
        }

        return state;
    }
}
