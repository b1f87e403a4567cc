/*
 * Client-record persistence: insertion returning a key, updates of access time, uid and state,
 * deletion, listing and lookup by name.
 */
package com.naver.kaleido;

import java.util.List;

interface Storage4Client
{
	int insertClient(ClientId cid, long createTime, long accessTime, int state);
	int updateClient(ClientId cid, long accessTime, byte[] uid);
	void deleteClient(ClientId cid);
	List<String> getClientList();
	boolean existClient(String clientName);
	RecordClient loadClient(String name);
	void updateClientState(int key, long lastAccess, int state);
}
