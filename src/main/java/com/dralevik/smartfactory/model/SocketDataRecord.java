/*
 * Serializable holder for one socket message: a 16-byte header buffer and a 1024-byte data buffer
 * allocated up front, plus remote address, receiver and connection ids, data length, command type,
 * command and an OK flag. The getters hand out the arrays themselves, so a caller writing into a
 * returned buffer changes this record.
 */
package com.dralevik.smartfactory.model;

import java.io.Serializable;

/**
 * @ClassName: SocketDataRecord
 */
public class SocketDataRecord implements Serializable {
	
	/**
	 * Setters replace these arrays outright, so after a set their sizes are whatever the caller
	 * passed, not 16 and 1024.
	 */
	private byte[] userDataHead = new byte[16];
	private byte[] userDataBuff = new byte[1024];
	
	private String remoteIP;
	private String receiverId;
	private String appConnectionId;
	/**
	 * Stored separately from the buffer; nothing here ties it to userDataBuff's length.
	 */
	private int userDataLength;
	private int commandType;
	private int command;
	private boolean OK;

	
	public String getRemoteIP() {
		return remoteIP;
	}
	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}
	public String getReceiverId() {
		return receiverId;
	}
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	public String getAppConnectionId() {
		return appConnectionId;
	}
	public void setAppConnectionId(String appConnectionId) {
		this.appConnectionId = appConnectionId;
	}
	public int getUserDataLength() {
		return userDataLength;
	}
	public void setUserDataLength(int userDataLength) {
		this.userDataLength = userDataLength;
	}
	public int getCommandType() {
		return commandType;
	}
	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}
	public int getCommand() {
		return command;
	}
	public void setCommand(int command) {
		this.command = command;
	}
	public boolean isOK() {
		return OK;
	}
	/**
	 * The parameter oK is assigned to the field OK.
	 */
	public void setOK(boolean oK) {
		OK = oK;
	}
	public byte[] getUserDataHead() {
		return userDataHead;
	}
	public void setUserDataHead(byte[] userDataHead) {
		this.userDataHead = userDataHead;
	}
	public byte[] getUserDataBuff() {
		return userDataBuff;
	}
	public void setUserDataBuff(byte[] userDataBuff) {
		this.userDataBuff = userDataBuff;
	}
}
