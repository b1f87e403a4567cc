/*
 * Describes a data type by its size, value class and key class.
 */
package com.naver.kaleido;

public interface DataTypeSpec {
    Integer getSize();
    Class<?> getValueClass();
    Class<?> getKeyClass();
}
