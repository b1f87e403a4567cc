-- Kaleido local storage: the migration scripts already run.
-- @create-table
CREATE TABLE IF NOT EXISTS Schema (
  Script TEXT,
  Time INTEGER
);
-- @record
INSERT INTO Schema (Script, Time) VALUES (?, ?);
-- @get-last-script
SELECT Script FROM Schema ORDER BY Time DESC, rowid DESC LIMIT 1;
