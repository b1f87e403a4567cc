-- Kaleido local storage, migration 1: look clients up by number.
-- @create-client-num-index
CREATE INDEX IF NOT EXISTS ClientNumIndex ON Client (ClientNum);
