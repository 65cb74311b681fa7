/*
 * Serializable production line type; getViewData decodes arrays of it from the server.
 */
package com.dralevik.smartfactory.model;

import java.io.Serializable;

/**
 * @ClassName: ProductionType
 * @Description: 生产线类型表
 */
public class ProductionType implements Serializable {
    public int id;
    public String name;
    public String created_at;
    public String updated_at;
}
