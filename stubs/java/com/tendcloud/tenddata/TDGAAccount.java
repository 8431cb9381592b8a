package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's player account: each setter is recorded in TalkingDataGA.received
 * with the account it belongs to.
 */
public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS, REGISTERED, SINA_WEIBO, QQ, QQ_WEIBO, ND91,
		TYPE1, TYPE2, TYPE3, TYPE4, TYPE5, TYPE6, TYPE7, TYPE8, TYPE9, TYPE10
	}

	public enum Gender {
		MALE, FEMALE, UNKNOW
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.send("setAccount", accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.send("account", accountId, "type", type);
	}

	public void setAccountName(String name) {
		TalkingDataGA.send("account", accountId, "name", name);
	}

	public void setLevel(int level) {
		TalkingDataGA.send("account", accountId, "level", level);
	}

	public void setGender(Gender gender) {
		TalkingDataGA.send("account", accountId, "gender", gender);
	}

	public void setAge(int age) {
		TalkingDataGA.send("account", accountId, "age", age);
	}

	public void setGameServer(String gameServer) {
		TalkingDataGA.send("account", accountId, "server", gameServer);
	}
}
