-- Kaleido local storage: the encoded value of each data type.
-- @create-table
CREATE TABLE IF NOT EXISTS Snapshot (
  DataIntKey INTEGER PRIMARY KEY,
  Snapshot BLOB
);
-- @insert-snapshot
INSERT INTO Snapshot (DataIntKey, Snapshot) VALUES (?, ?);
-- @update-snapshot
UPDATE Snapshot SET Snapshot = ? WHERE DataIntKey = ?;
-- @delete-snapshot
DELETE FROM Snapshot WHERE DataIntKey IN (SELECT DataIntKey FROM DataType WHERE ClientKey = ? AND Key = ?);
-- @delete-all-snapshot-in-client
DELETE FROM Snapshot WHERE DataIntKey IN (SELECT DataIntKey FROM DataType WHERE ClientKey = ?);
