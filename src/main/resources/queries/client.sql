-- Kaleido local storage: one row per client of the workspace.
-- @create-table
CREATE TABLE IF NOT EXISTS Client (
  ClientKey INTEGER PRIMARY KEY,
  ClientNum INTEGER,
  Cuid BLOB,
  LocalKey TEXT UNIQUE,
  Owner BLOB,
  OwnerType TEXT,
  CreateTime INTEGER,
  AccessTime INTEGER,
  State INTEGER
);
-- @drop-table
DROP TABLE IF EXISTS Client;
-- @insert-client
INSERT INTO Client (ClientNum, Cuid, LocalKey, Owner, OwnerType, CreateTime, AccessTime, State) VALUES (?, ?, ?, ?, ?, ?, ?, ?);
-- @update-client
UPDATE Client SET AccessTime = ?, ClientNum = ?, Owner = ? WHERE ClientKey = ?;
-- @delete-client
DELETE FROM Client WHERE LocalKey = ?;
-- @load-client
SELECT * FROM Client WHERE LocalKey = ?;
-- @load-client-list
SELECT LocalKey FROM Client ORDER BY ClientKey;
-- @exist-client
SELECT ClientKey FROM Client WHERE LocalKey = ?;
-- @update-client-state
UPDATE Client SET AccessTime = ?, State = ? WHERE ClientKey = ?;
-- @get-cuid
SELECT Cuid FROM Client WHERE ClientNum = ?;
-- @get-client-key
SELECT ClientKey FROM Client WHERE LocalKey = ?;
