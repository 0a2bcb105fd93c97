/*
 * Records one key/value submission by a user in a game, stamped with the time it was created.
 * equals compares two records and treats them as the same submission when all four strings match
 * and their times are under 10 seconds apart.
 */
package cn.telvebex.gamecommunity.resource;

import java.util.Date;

//创建一个值变状态的对象
public class ValueState{
	private String userId;
	private String gameId;
	private String key;
	private Date updateTime;
	private String value;
	
	public ValueState(String gameId, String userId, String key, String value){
		this.setGameId(gameId);
		this.setUserId(userId);
		this.setKey(key);
		this.setValue(value);
		// The time is taken at construction.
		this.setUpdateTime(new Date());
	}
	
	public void copyTo(ValueState copy){
		copy.setGameId(getGameId());
		copy.setUserId(getUserId());
		copy.setKey(getKey());
		copy.setValue(getValue());
		// Passes the same Date object, so both records then share one timestamp instance.
		copy.setUpdateTime(getUpdateTime());
	}
	
	/**
	 * Calling this on an object with any null field throws NullPointerException. Example: records
	 * 3 s apart give true, while records 12 s apart give false and overwrite vs with this record's
	 * values and time. A mismatch in any string returns false without copying.
	 */
	public boolean equals(ValueState vs){
		boolean flag = true;
		if (vs == null)
			flag = false;
		else if (!getGameId().equals(vs.getGameId()))
			flag = false;
		else if (!getUserId().equals(vs.getUserId()))
			flag = false;
		else if (!getKey().equals(vs.getKey()))
			flag = false;
		else if (!getValue().equals(vs.getValue()))
			flag = false;
		else if (Math.abs(updateTime.getTime() - vs.getUpdateTime().getTime()) < 10000){
			//10s内请求都认为是同一次递交
			flag = true;
		}else{
			flag = false;
			//更新成当前值
			this.copyTo(vs);
		}
		return flag;
	}

	public String getGameId() {
		return gameId;
	}

	public String getKey() {
		return key;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getValue() {
		return value;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
