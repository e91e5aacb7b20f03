-- The end-game database (src/main/assets/chess/endgate.db): two gates, each with its sub-gates.
-- Rebuild: rm -f src/main/assets/chess/endgate.db && sqlite3 src/main/assets/chess/endgate.db < db/endgate.sql
CREATE TABLE Gate (id INTEGER PRIMARY KEY, tid INTEGER, isNeedPay INTEGER, progress INTEGER, subCount INTEGER, str TEXT);
CREATE TABLE SubGate (tid INTEGER, sort INTEGER, str TEXT);
INSERT INTO Gate VALUES (1, 1, 0, 0, 3, '{"name":"Beginner"}');
INSERT INTO Gate VALUES (2, 2, 1, 0, 2, '{"name":"Master"}');
INSERT INTO SubGate VALUES (1, 1, '{"name":"Rook mates","fen":"4k4/9/9/9/9/9/9/9/9/R3K4 w"}');
INSERT INTO SubGate VALUES (1, 2, '{"name":"Horse mates","fen":"3k5/9/9/9/9/9/9/9/4H4/4K4 w"}');
INSERT INTO SubGate VALUES (1, 3, '{"name":"Cannon mates","fen":"4k4/9/4a4/9/9/9/9/9/4C4/3K5 w"}');
INSERT INTO SubGate VALUES (2, 1, '{"name":"Two pawns","fen":"4k4/9/9/9/2P1P4/9/9/9/9/4K4 w"}');
INSERT INTO SubGate VALUES (2, 2, '{"name":"Rook vs rook","fen":"3k5/9/9/9/9/9/r8/9/4R4/4K4 w"}');
