/*
 * Serializable bean for one app record: code, company, name, version code and name, release date,
 * audit status, update URL, two home URLs, a URL-check value and creation time. Every field is
 * private with a plain getter and setter that store and return values unchanged, with no
 * validation.
 */
package com.dralevik.smartfactory.model;

import java.io.Serializable;

/**
 * APP表
 * 
 */
public class AppStatusEntity implements Serializable {

    /**
     * Integer rather than int, so an unset id stays null instead of 0.
     */
    private Integer id;
    //app编码
    private String appCode;
    //app公司
    private String appCompany;
    //app名称
    private String appName;
    /**
     * Numeric version kept apart from the display string appVersionName; as an Integer it can be
     * null.
     */
    private Integer appVersionCode;
    private String appVersionName;
    private String appReleaseDate;
    private String appAuditStatus;
    //app新的下载路劲
    private String appUpdateUrl;
    
    /**
     * Both home URLs and appUrlCheck are plain strings stored as given, with no format check, and
     * are null until set.
     */
    private String appHomeUrl;
    
    private String appHomeUrl2;
    
    private String appUrlCheck;
    
    /**
     * Timestamps such as this and appReleaseDate are kept as strings, not parsed dates.
     */
    private String createTime;
    
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getAppCode() {
		return appCode;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	public String getAppCompany() {
		return appCompany;
	}
	public void setAppCompany(String appCompany) {
		this.appCompany = appCompany;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public Integer getAppVersionCode() {
		return appVersionCode;
	}
	public void setAppVersionCode(Integer appVersionCode) {
		this.appVersionCode = appVersionCode;
	}
	public String getAppVersionName() {
		return appVersionName;
	}
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}
	public String getAppReleaseDate() {
		return appReleaseDate;
	}
	public void setAppReleaseDate(String appReleaseDate) {
		this.appReleaseDate = appReleaseDate;
	}
	public String getAppAuditStatus() {
		return appAuditStatus;
	}
	public void setAppAuditStatus(String appAuditStatus) {
		this.appAuditStatus = appAuditStatus;
	}
	public String getAppUpdateUrl() {
		return appUpdateUrl;
	}
	public void setAppUpdateUrl(String appUpdateUrl) {
		this.appUpdateUrl = appUpdateUrl;
	}
	public String getAppHomeUrl() {
		return appHomeUrl;
	}
	public void setAppHomeUrl(String appHomeUrl) {
		this.appHomeUrl = appHomeUrl;
	}
	public String getAppHomeUrl2() {
		return appHomeUrl2;
	}
	public void setAppHomeUrl2(String appHomeUrl2) {
		this.appHomeUrl2 = appHomeUrl2;
	}
	public String getAppUrlCheck() {
		return appUrlCheck;
	}
	public void setAppUrlCheck(String appUrlCheck) {
		this.appUrlCheck = appUrlCheck;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
