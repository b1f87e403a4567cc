/*
 * Keeps a running byte total for a data type and checks planned additions and replacements against
 * the configured capacity limit. Each overflowWhen method sums sizes from
 * GenericUtil.getSizeInByte and asks affordableCapacity. On overflow it invokes the
 * capacity-overflow error handler and returns true. These checks never change the total, which
 * moves only through capacityChange, as CapacityElement calls it on set and remove.
 */
package com.naver.kaleido;

import java.util.Collection;
import java.util.List;

/**
 * Abstract class for KaleidoDataType to represent the capacity limitation
 * 
 */
abstract class CapacityLimitedDataType extends PrivKaleidoData.KaleidoDataTypeImpl {

    /**
     * Bytes currently counted for this data type; resetCapacity sets it back to 0.
     */
    private int capacity = 0;

    CapacityLimitedDataType(PrivUid.Dtuid uid, String key,
            PrivDataType.FullDataType fullDataType, PrivDataTypeSpec.FullDataTypeSpec typeSpec, int clientNum,
            PrivDataProperty.DataProperty propertyStruct) {
        super(uid, key, fullDataType, typeSpec, clientNum, propertyStruct);
    }

    void resetCapacity() {
        capacity = 0;
    }

    boolean overflowWhenAddElement(Object data) {
        if (!affordableCapacity(GenericUtil.getSizeInByte(data))) {
            invokeDataHandlerForErrorCapacityOverflow();
            return true;
        }
        return false;
    }

    boolean overflowWhenAddElements(Collection<Object> data) {
        int addedSize = 0;
        // The sizes of all elements are summed first, so the batch passes or fails as a whole.
        for (Object e : data) {
            addedSize += GenericUtil.getSizeInByte(e);
        }
        if (!affordableCapacity(addedSize)) {
            invokeDataHandlerForErrorCapacityOverflow();
            return true;
        }
        return false;
    }
    
    boolean overflowWhenReplaceElement(Object previous, Object current) {
        // Negative when a smaller value replaces a larger one, which frees room in the check.
        int diff = GenericUtil.getSizeInByte(current) - GenericUtil.getSizeInByte(previous);
        
        if (!affordableCapacity(diff)) {
            invokeDataHandlerForErrorCapacityOverflow();
            return true;
        }
        return false;
    }

    boolean overflowWhenReplaceElements(List<Object> previous, List<Object> current) {
        int diff = 0;
        // Loops over previous.size() and pairs elements by index, so current must hold at least as
        // many elements.
        for (int i = 0; i < previous.size(); i++) {
            diff += GenericUtil.getSizeInByte(current.get(i)) - GenericUtil.getSizeInByte(previous.get(i));
        }

        if (!affordableCapacity(diff)) {
            invokeDataHandlerForErrorCapacityOverflow();
            return true;
        }
        return false;
    }

    @Override
    boolean affordableCapacity(int operationCapacity) {
        // With a limit of 1000 and capacity 900, an operation of 100 gives 1000 and is affordable,
        // while 101 overflows.
        return capacity + operationCapacity <= Config.Kaleido.getCapacityLimit();
    }

    int getAffordableCapacity() {
        int affordable = Config.Kaleido.getCapacityLimit() - capacity;
        // Clamped because capacity can exceed the limit, since capacityChange applies sizes
        // without checking them.
        if (affordable <= 0) {
            affordable = 0;
        }
        return affordable;
    }

    void capacityChange(Object previous, Object current) {
        // For example, replacing a 40-byte value with a 70-byte one adds 30, and a remove passes
        // null as the current value.
        capacity += GenericUtil.getSizeInByte(current)
                    - GenericUtil.getSizeInByte(previous);
    }

}
