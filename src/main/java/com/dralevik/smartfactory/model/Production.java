/*
 * Serializable production line record with public fields, carrying its type's id and name
 * alongside and timestamps as strings.
 */
package com.dralevik.smartfactory.model;

import java.io.Serializable;

/**
 * @ClassName: Production
 * @Description: 生产线表
 */
public class Production implements Serializable {
    public int id;
    public String name;
    public String rfid;
    public int production_type_id;
    public String production_type_name;
    public String created_at;
    public String updated_at;
}
