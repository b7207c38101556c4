# creates the table the next script alters
CREATE TABLE chain(step TEXT);
INSERT INTO chain VALUES ('1-2');
