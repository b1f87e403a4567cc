/*
 * Full workspace storage: client and datatype persistence plus reference-counted lifetime.
 */
package com.naver.kaleido;

interface Storage extends Storage4DataType, Storage4Client
{
	void initWorkspaceTables();
	void close();
	int ref();
	int unref();
	boolean isOpened();
}
