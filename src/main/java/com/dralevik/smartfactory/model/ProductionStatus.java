package com.dralevik.smartfactory.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * @ClassName: ProductionStatus
 * @Description: 生产线状态记录表
 */
public class ProductionStatus implements Serializable {
    public int production_id;
    public String production_name;
    public int production_type_id;
    public String production_type_name;
    public String rfid;
    public int wifi_id;
    public String wifi_ssid_name;
    public double latitude;
    public double longitude;
    public int sensor_id;
    public int employee_id;
    public int status_id;
    public String record_time;

    /**
     * A copy made by serializing this object and reading it back; null if that fails.
     */
    public Object deepCopy() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.close();
            return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
