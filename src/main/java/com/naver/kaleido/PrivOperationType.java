/*
 * Maps each operation kind to a byte code, a meta flag and the Operation subclass that carries it,
 * so that a code read back from storage or from an encoded operation can be turned into its kind
 * or class. Non-meta kinds of one data type share a tens digit in their codes, e.g. 41 and 42 for
 * the array kinds.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivOperations.CreateOperation;
import com.naver.kaleido.PrivOperations.DeleteOperation;
import com.naver.kaleido.PrivOperations.ErrorOperation;
import com.naver.kaleido.PrivOperations.OpQueuePackOperation;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivOperations.PropertyOperation;
import com.naver.kaleido.PrivOperations.SnapshotOperation;

/**
 * Holder of the operation kinds. The code is the first byte of an encoded operation and the Type
 * column of the History table; meta operations act on the data type itself, not its value.
 */
class PrivOperationType {

    public enum OperationType {
        OPQUEUEPACK((byte) 1, true, OpQueuePackOperation.class),
        SNAPSHOT((byte) 2, true, SnapshotOperation.class),
        PROPERTY((byte) 3, true, PropertyOperation.class),
        ERROR((byte) 4, true, ErrorOperation.class),
        DELETE((byte) 5, true, DeleteOperation.class),
        CREATE((byte) 6, true, CreateOperation.class),
        INTCNT_INC((byte) 11, false, KaleidoIntCnt.IncOperation.class),
        REALCNT_INC((byte) 21, false, KaleidoRealCnt.IncOperation.class),
        VARIABLE_SET((byte) 31, false, KaleidoVariable.SetOperation.class),
        ARRAY_SET((byte) 41, false, KaleidoArray.SetOperation.class),
        ARRAY_MSET((byte) 42, false, KaleidoArray.MSetOperation.class);

        private final byte code;
        private final boolean meta;
        /**
         * The class an operation of this kind is read into; getClass hands it out by code.
         */
        private final Class<? extends Operation> opClass;

        OperationType(byte code, boolean meta, Class<? extends Operation> opClass) {
            this.code = code;
            this.meta = meta;
            this.opClass = opClass;
        }

        public byte getCode() {
            return code;
        }

        public boolean isMeta() {
            return meta;
        }

        /**
         * Linear scan over values(); the codes are distinct, so the first match is the only one.
         * An unknown code, e.g. 7, throws KaleidoRuntimeException, so callers never get null back.
         */
        static OperationType fromCode(byte code) {
            for (OperationType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            throw new KaleidoRuntimeException("Unknown operation code " + code);
        }

        /**
         * Goes through fromCode, so it throws on an unknown code as well; e.g. code 42 gives
         * KaleidoArray.MSetOperation.class.
         */
        static Class<? extends Operation> getClass(byte code) {
            return fromCode(code).opClass;
        }
    }
}
