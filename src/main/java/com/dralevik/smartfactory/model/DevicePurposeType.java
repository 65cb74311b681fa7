/*
 * Serializable device purpose type with public id, name and timestamp strings.
 */
package com.dralevik.smartfactory.model;

import java.io.Serializable;

/**
 * @ClassName: DevicePurposeType
 * @Description: 设备用途类型表
 */
public class DevicePurposeType implements Serializable {
	public int id;
	public String name;
	public String created_at;
	public String updated_at;
}
