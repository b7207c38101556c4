package com.mm.c.cloud.lib.model.base;

/**
 * 模型基类.
 */

public abstract class BaseModel {

}
