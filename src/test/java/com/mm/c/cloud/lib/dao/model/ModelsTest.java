/*
 * Round-trips Album and CloudFolder entities through a requery store backed by a SQLite file in a
 * temporary folder. The tables are dropped and recreated from Models.DEFAULT first, so the test
 * depends only on the generated schema and nothing left over from earlier runs.
 */
package com.mm.c.cloud.lib.dao.model;

import io.requery.Persistable;
import io.requery.sql.Configuration;
import io.requery.sql.ConfigurationBuilder;
import io.requery.sql.EntityDataStore;
import io.requery.sql.SchemaModifier;
import io.requery.sql.TableCreationMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sqlite.SQLiteDataSource;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ModelsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumAndCloudFolderAreStoredAndReadBackByKey() throws Exception {
        SQLiteDataSource source = new SQLiteDataSource();
        // A file is used because, with sqlite-jdbc, every connection to an in-memory URL gets its
        // own empty database.
        source.setUrl("jdbc:sqlite:" + folder.newFile("models.db").getPath());
        Configuration configuration = new ConfigurationBuilder(source, Models.DEFAULT).build();
        new SchemaModifier(configuration).createTables(TableCreationMode.DROP_CREATE);
        EntityDataStore<Persistable> store = new EntityDataStore<>(configuration);
        Date date = new Date(1700000000000L);

        Album album = new Album();
        album.setTitle("Heat");
        album.setAccountId(1001L);
        album.setMetaId2("tt0113277");
        album.setLinkedDate(date);
        store.insert(album);
        // Album's id is generated on insert, so a positive id shows that the store wrote the key
        // back into the inserted object.
        assertTrue(album.getId() > 0);
        Album storedAlbum = store.findByKey(Album.class, album.getId());
        assertEquals("Heat", storedAlbum.getTitle());
        assertEquals(album, storedAlbum);

        CloudFolder cloudFolder = new CloudFolder();
        // CloudFolder's key is a string set by the caller, here the account id and path joined by
        // a colon, and the later findByKey must use the same string.
        cloudFolder.setId("1001:/movies");
        cloudFolder.setAcctId("1001");
        cloudFolder.setPath("/movies");
        cloudFolder.setChangeChecksum("abc123");
        cloudFolder.setFileCount(3);
        cloudFolder.setUpdateDate(date);
        store.insert(cloudFolder);
        CloudFolder storedFolder = store.findByKey(CloudFolder.class, "1001:/movies");
        assertEquals("/movies", storedFolder.getPath());
        assertEquals(cloudFolder, storedFolder);
        store.close();
    }
}
