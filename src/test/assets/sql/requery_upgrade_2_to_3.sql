ALTER TABLE chain ADD COLUMN note TEXT;
java migrateAlbumFrom183;
INSERT INTO chain VALUES ('2-3', 'after java');
