-- Kaleido local storage: one row per data type of a client; the value is in Snapshot.
-- @create-table
CREATE TABLE IF NOT EXISTS DataType (
  DataIntKey INTEGER PRIMARY KEY,
  ClientKey INTEGER,
  Dtuid BLOB,
  Key TEXT,
  Type INTEGER,
  TypeSpec BLOB,
  Epoch INTEGER,
  Lamport INTEGER,
  Seq INTEGER,
  State INTEGER,
  CpLamport INTEGER,
  CpSeq INTEGER,
  Property BLOB
);
-- @create-index
CREATE UNIQUE INDEX IF NOT EXISTS DataTypeClientKey ON DataType (ClientKey, Key);
-- @drop-table
DROP TABLE IF EXISTS DataType;
-- @insert-datatype
INSERT INTO DataType (ClientKey, Dtuid, Key, Type, TypeSpec, Epoch, Lamport, Seq, State, CpLamport, CpSeq, Property) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);
-- @update-datatype
UPDATE DataType SET Dtuid = ?, Key = ?, Epoch = ?, Lamport = ?, Seq = ?, State = ?, CpLamport = ?, CpSeq = ?, Property = ? WHERE DataIntKey = ?;
-- @update-datatype-attached
UPDATE DataType SET Dtuid = ?, State = ? WHERE ClientKey = ? AND Key = ?;
-- @update-check-point
UPDATE DataType SET CpLamport = ?, CpSeq = ? WHERE DataIntKey = ?;
-- @delete-datatype
DELETE FROM DataType WHERE ClientKey = ? AND Key = ?;
-- @delete-all-datatype-in-client
DELETE FROM DataType WHERE ClientKey = ?;
-- @load-property-with-dataintkey
SELECT Property FROM DataType WHERE DataIntKey = ?;
-- @update-property
UPDATE DataType SET Property = ? WHERE DataIntKey = ?;
-- @load-all-datatypes
SELECT * FROM DataType WHERE ClientKey = ?;
-- @load-datatype-with-dataintkey
SELECT DataType.*, Snapshot.Snapshot AS Snapshot FROM DataType LEFT JOIN Snapshot ON DataType.DataIntKey = Snapshot.DataIntKey
WHERE DataType.DataIntKey = ?;
-- @load-datatype
SELECT DataType.*, Snapshot.Snapshot AS Snapshot FROM DataType LEFT JOIN Snapshot ON DataType.DataIntKey = Snapshot.DataIntKey
WHERE DataType.ClientKey = ? AND DataType.Key = ?;
