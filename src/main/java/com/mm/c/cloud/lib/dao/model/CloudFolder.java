/*
 * Describes the folder-checksum entity to requery at runtime. Each static attribute pairs a column
 * name and its flags with a Property that reads or writes the inherited field, and $TYPE gathers
 * all seven with a factory and a proxy provider. Each instance owns an EntityProxy built from
 * $TYPE, and the public getters and setters go through that proxy instead of the fields. equals,
 * hashCode and toString defer to the proxy too. $TYPE refers to the attribute constants, so they
 * are declared before it in static initialization order.
 */
package com.mm.c.cloud.lib.dao.model;

import io.requery.Persistable;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.NumericAttribute;
import io.requery.meta.StringAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

import java.util.Date;

/**
 * Entity class for requery
 * CloudFolder
 */
public class CloudFolder extends BaseCloudFolder implements Persistable {

    /**
     * setKey(true) makes id the primary key, and setGenerated(false) means no value is generated
     * for it, so a new row needs its id set by the caller.
     */
    public static final StringAttribute<CloudFolder, String> ID = new AttributeBuilder<CloudFolder, String>("id", String.class)
            .setProperty(new Property<CloudFolder, String>() {
                // Accesses the protected field from BaseCloudFolder directly; the public getters
                // and setters route through the proxy, which reaches the field through this
                // Property.
                @Override
                public String get(CloudFolder entity) {
                    return entity.id;
                }

                @Override
                public void set(CloudFolder entity, String value) {
                    entity.id = value;
                }
            })
            .setPropertyName("id")
            .setKey(true)
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString();
    public static final StringAttribute<CloudFolder, String> ACCT_ID = new AttributeBuilder<CloudFolder, String>("acctId", String.class)
            .setProperty(new Property<CloudFolder, String>() {

                @Override
                public String get(CloudFolder entity) {
                    return entity.acctId;
                }

                @Override
                public void set(CloudFolder entity, String value) {
                    entity.acctId = value;
                }
            })
            .setPropertyName("acctId")
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .setIndexed(true)
            .setIndexNames(new String[]{"idx_acct"})
            .buildString();
    /**
     * Holds the checksum of the folder's files; nullable, so a folder with no checksum yet can
     * still be stored.
     */
    public static final StringAttribute<CloudFolder, String> CHANGE_CHECKSUM = new AttributeBuilder<CloudFolder, String>("changeChecksum", String.class)
            .setProperty(new Property<CloudFolder, String>() {
                @Override
                public String get(CloudFolder entity) {
                    return entity.changeChecksum;
                }

                @Override
                public void set(CloudFolder entity, String value) {
                    entity.changeChecksum = value;
                }
            })
            .setPropertyName("changeChecksum")
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString();

    /**
     * Declared with int.class and an IntProperty so requery can use getInt and setInt on the
     * primitive; setNullable(false) because an int field cannot hold null.
     */
    public static final NumericAttribute<CloudFolder, Integer> FILE_COUNT = new AttributeBuilder<CloudFolder, Integer>("fileCount", int.class)
            .setProperty(new IntProperty<CloudFolder>() {
                             @Override
                             public Integer get(CloudFolder entity) {
                                 return entity.fileCount;
                             }

                             // Unboxes the Integer, so passing null here throws a
                             // NullPointerException.
                             @Override
                             public void set(CloudFolder entity, Integer value) {
                                 entity.fileCount = value;
                             }

                             @Override
                             public int getInt(CloudFolder entity) {
                                 return entity.fileCount;
                             }

                             @Override
                             public void setInt(CloudFolder entity, int value) {
                                 entity.fileCount = value;
                             }
                         }
            )
            .setPropertyName("fileCount")
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(false)
            .setUnique(false)
            .buildNumeric();
    /**
     * buildNumeric on a Date gives the attribute ordering operators, so queries can compare
     * creation dates.
     */
    public static final NumericAttribute<CloudFolder, Date> CREATE_DATE = new AttributeBuilder<CloudFolder, Date>("createDate", Date.class)
            .setProperty(new Property<CloudFolder, Date>() {
                @Override
                public Date get(CloudFolder entity) {
                    return entity.createDate;
                }

                @Override
                public void set(CloudFolder entity, Date value) {
                    entity.createDate = value;
                }
            })
            .setPropertyName("createDate")
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildNumeric();
    /**
     * Same nullable Date mapping as CREATE_DATE, for the last update time.
     */
    public static final NumericAttribute<CloudFolder, Date> UPDATE_DATE = new AttributeBuilder<CloudFolder, Date>("updateDate", Date.class)
            .setProperty(new Property<CloudFolder, Date>() {
                @Override
                public Date get(CloudFolder entity) {
                    return entity.updateDate;
                }

                @Override
                public void set(CloudFolder entity, Date value) {
                    entity.updateDate = value;
                }
            })
            .setPropertyName("updateDate")
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildNumeric();
    /**
     * The folder path, kept as a nullable string column.
     */
    public static final StringAttribute<CloudFolder, String> PATH = new AttributeBuilder<CloudFolder, String>("path", String.class)
            .setProperty(new Property<CloudFolder, String>() {
                @Override
                public String get(CloudFolder entity) {
                    return entity.path;
                }

                @Override
                public void set(CloudFolder entity, String value) {
                    entity.path = value;
                }
            })
            .setPropertyName("path")
            .setGenerated(false)
            .setReadOnly(false)
            .setLazy(false)
            .setNullable(true)
            .setUnique(false)
            .buildString();
    public static final Type<CloudFolder> $TYPE = new TypeBuilder<>(CloudFolder.class, "CloudFolder")
            .setBaseType(BaseCloudFolder.class)
            .setCacheable(false)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(true)
            .setView(false)
            .setFactory(new Supplier<CloudFolder>() {
                // requery calls this factory to create an empty instance before filling it from a
                // row.
                @Override
                public CloudFolder get() {
                    return new CloudFolder();
                }
            })
            .setProxyProvider(new Function<CloudFolder, EntityProxy<CloudFolder>>() {
                // Gives requery access to an instance's private proxy, since that field has no
                // public getter.
                @Override
                public EntityProxy<CloudFolder> apply(CloudFolder entity) {
                    return entity.$proxy;
                }
            })
            .addAttribute(CHANGE_CHECKSUM)
            .addAttribute(PATH)
            .addAttribute(CREATE_DATE)
            .addAttribute(UPDATE_DATE)
            .addAttribute(ACCT_ID)
            .addAttribute(ID)
            .addAttribute(FILE_COUNT)
            .build();

    /**
     * Built once per instance from $TYPE; transient keeps it out of Java serialization.
     */
    private final transient EntityProxy<CloudFolder> $proxy = new EntityProxy<>(this, $TYPE);

    public String getId() {
        return $proxy.get(ID);
    }

    public void setId(String id) {
        $proxy.set(ID, id);
    }

    public String getAcctId() {
        return $proxy.get(ACCT_ID);
    }

    public void setAcctId(String acctId) {
        $proxy.set(ACCT_ID, acctId);
    }

    public String getChangeChecksum() {
        return $proxy.get(CHANGE_CHECKSUM);
    }

    public void setChangeChecksum(String changeChecksum) {
        $proxy.set(CHANGE_CHECKSUM, changeChecksum);
    }

    /**
     * The proxy returns an Integer, which is unboxed here; FILE_COUNT is not nullable, so it holds
     * a value.
     */
    public int getFileCount() {
        return $proxy.get(FILE_COUNT);
    }

    public void setFileCount(int fileCount) {
        $proxy.set(FILE_COUNT, fileCount);
    }

    public Date getCreateDate() {
        return $proxy.get(CREATE_DATE);
    }

    public void setCreateDate(Date createDate) {
        $proxy.set(CREATE_DATE, createDate);
    }

    public Date getUpdateDate() {
        return $proxy.get(UPDATE_DATE);
    }

    public void setUpdateDate(Date updateDate) {
        $proxy.set(UPDATE_DATE, updateDate);
    }

    public String getPath() {
        return $proxy.get(PATH);
    }

    public void setPath(String path) {
        $proxy.set(PATH, path);
    }

    /**
     * Two CloudFolders are equal when their proxies are equal; an object of any other type, or
     * null, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        //noinspection SimplifiableIfStatement
        if (obj instanceof CloudFolder) {
            return ((CloudFolder) obj).$proxy.equals(this.$proxy);
        }
        return false;
    }

    /**
     * Hashes the same proxy that equals compares, so equal folders share a hash code.
     */
    @Override
    public int hashCode() {
        return $proxy.hashCode();
    }

    @Override
    public String toString() {
        return $proxy.toString();
    }
}
