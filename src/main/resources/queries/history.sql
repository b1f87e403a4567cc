-- Kaleido local storage: the operations of one client's data types, in table History_{clientKey}.
-- Local operations have ClientNum -2147483648; stored OpQueuePacks (Type 1) have negative LocalLamports.
-- @create-table
CREATE TABLE IF NOT EXISTS History_{clientKey} (
  DataIntKey INTEGER,
  LocalLamport INTEGER,
  Epoch INTEGER,
  Lamport INTEGER,
  ClientNum INTEGER,
  Seq INTEGER,
  Type INTEGER,
  Snapshot BLOB
);
-- @drop-table
DROP TABLE IF EXISTS History_{clientKey};
-- @insert-operation
INSERT INTO History_{clientKey} (DataIntKey, LocalLamport, Epoch, Lamport, ClientNum, Seq, Type, Snapshot) VALUES (?, ?, ?, ?, ?, ?, ?, ?);
-- @delete-operation
DELETE FROM History_{clientKey} WHERE DataIntKey = ? AND LocalLamport = ?;
-- @get-all-operations-of-kaleidodata
SELECT * FROM History_{clientKey} WHERE DataIntKey = ? ORDER BY LocalLamport;
-- @get-local-operations-from-seq
SELECT * FROM History_{clientKey} WHERE DataIntKey = ? AND ClientNum = ? AND Seq >= ? ORDER BY Seq;
-- @get-opqueuepack-operations
SELECT * FROM History_{clientKey} WHERE DataIntKey = ? AND Type = 1 ORDER BY LocalLamport DESC;
-- @get-operations-from-local-lamport
SELECT * FROM History_{clientKey} WHERE DataIntKey = ? AND LocalLamport > ? ORDER BY LocalLamport;
-- @get-operations-between-local-lamports
SELECT * FROM History_{clientKey} WHERE DataIntKey = ? AND LocalLamport >= ? AND LocalLamport <= ? ORDER BY LocalLamport;
-- @get-operations
SELECT * FROM History_{clientKey} WHERE Seq >= ? AND Seq <= ? ORDER BY LocalLamport;
-- @get-max-seq-of-kaleidodata
SELECT MAX(Seq) AS MaxSeq FROM History_{clientKey} WHERE DataIntKey = ? AND ClientNum = -2147483648;
-- @get-min-localLamport
SELECT MIN(LocalLamport) AS MinLocalLamport FROM History_{clientKey} WHERE DataIntKey = ?;
-- @count-operations
SELECT COUNT(*) AS count FROM History_{clientKey} WHERE DataIntKey = ?;
-- @delete-opqueuepack-operations
DELETE FROM History_{clientKey} WHERE DataIntKey = ? AND Type = 1;
-- @delete-all-operations
DELETE FROM History_{clientKey} WHERE DataIntKey = ?;
-- @get-create-operations
SELECT * FROM History_{clientKey} WHERE Type = ? AND DataIntKey = ?;
-- @update-snapshot
UPDATE History_{clientKey} SET Snapshot = ? WHERE DataIntKey = ? AND LocalLamport = ?;
