/*
 * Rebuilds a data type object from the columns it is stored under. create decodes the id, type
 * spec and property, picks the concrete class from the type code, then restores the operation id,
 * checkpoint, state and, when one is given, the snapshot. clone feeds the encoded fields of a live
 * object back through create.
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivCheckPoint.CheckPoint;
import com.naver.kaleido.PrivDataProperty.DataProperty;
import com.naver.kaleido.PrivDataType.FullDataType;
import com.naver.kaleido.PrivDataTypeSpec.FullDataTypeSpec;
import com.naver.kaleido.PrivKaleidoData.KaleidoDataTypeImpl;
import com.naver.kaleido.PrivUid.Dtuid;

/**
 * Holder of the factory that rebuilds a data type from its stored columns.
 */
class PrivDataFactory {

    public static class DataFactory {

        /**
         * A null snapshot leaves the value empty (a prefetched data type is filled on load).
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        static KaleidoDataTypeImpl create(int clientNum, byte[] dtuid, String key, byte type, byte[] typeSpec,
                                          short epoch, long lamport, int seq, int state, long cpLamport, int cpSeq,
                                          byte[] snapshot, byte[] property) {
            Dtuid id = Dtuid.fromBytes(dtuid);
            FullDataTypeSpec spec = FullDataTypeSpec.fromBytes(typeSpec);
            DataProperty prop = DataProperty.fromBytes(property, false);
            KaleidoDataTypeImpl data;
            // fromCode throws for codes it doesn't know, so the default case is reached only by
            // ARRAY.
            switch (FullDataType.fromCode(type)) {
                case INTCNT:
                    data = new KaleidoIntCnt(id, key, clientNum, prop);
                    break;
                case REALCNT:
                    data = new KaleidoRealCnt(id, key, clientNum, prop);
                    break;
                case VARIABLE:
                    data = new KaleidoVariable(id, key, clientNum, spec.getValueClass(), prop);
                    break;
                default:
                    data = new KaleidoArray(id, key, clientNum, spec.getSize(), spec.getValueClass(), prop);
                    break;
            }
            // The client number passed in is also used as the client part of the operation id.
            data.setOpId(new OperationId(epoch, lamport, clientNum, seq));
            data.setCheckPoint(new CheckPoint(cpLamport, cpSeq));
            data.setFullState(FullDataState.fromCode(state));
            if (snapshot != null) {
                data.setSnapshot(snapshot);
            }
            return data;
        }

        /**
         * A copy with no broker, for reporting the state a data type had.
         */
        static KaleidoDataTypeImpl clone(KaleidoDataTypeImpl impl) {
            OperationId id = impl.getOpId();
            // Each field goes through the byte forms that create reads, so the copy is built the
            // same way a stored row would be.
            KaleidoDataTypeImpl copy = create(impl.getClientNum(), impl.getDtuid().toBytes(), impl.getKey(),
                    impl.getFullType().code, impl.encodeTypeSpec(), id.getEpoch(), id.getLamport(), id.getSeq(),
                    impl.getFullState().getCode(), impl.getCheckPoint().getLamport(), impl.getCheckPoint().getSeq(),
                    impl.getSnapshot(), impl.getProperty().toBytes(false));
            // fromBytes falls back to the kind's class when a stored class name can't be loaded,
            // so the live spec is set back to keep the exact value class. The handler is not among
            // the encoded fields, so it is carried over here.
            copy.setFullTypeSpec(impl.getFullTypeSpec());
            copy.setDataHandler(impl.getDataHandler());
            return copy;
        }
    }
}
