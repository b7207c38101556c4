/*
 * Registers the Album and CloudFolder types under the requery entity model named default, for
 * building a data store over both.
 */
package com.mm.c.cloud.lib.dao.model;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {
    public static final EntityModel DEFAULT =
        new EntityModelBuilder("default")
            .addType(Album.$TYPE)
            .addType(CloudFolder.$TYPE)
            .build();

    private Models() {
    }
}
