package com.quicksdk.apiadapter.dayouximengzhu;

import com.quicksdk.entity.GameRoleInfo;

import java.util.function.Function;

/**
 * Keeps the role the host last handed in and gives its values to the role beans. Each value is ""
 * when no role was set or the role lacks it, so a null role never throws here.
 */
public class CheckGameRoleInfo {
	/**
	 * Static, so the last role handed in holds for the whole process until replaced; passing null
	 * clears it.
	 */
	private static GameRoleInfo roleInfo;
	
	public static void setGameRoleInfo(GameRoleInfo info) {
		roleInfo = info;
	}
	
	public static String getServerID() {
		return read(GameRoleInfo::getServerID);
	}
	
	public static String getServerName() {
		return read(GameRoleInfo::getServerName);
	}
	
	public static String getGameRoleName() {
		return read(GameRoleInfo::getGameRoleName);
	}
	
	public static String getGameRoleID() {
		return read(GameRoleInfo::getGameRoleID);
	}
	
	public static String getGameRoleLevel() {
		// Maps to getGameUserLevel, not to a getter named for the role's level.
		return read(GameRoleInfo::getGameUserLevel);
	}
	
	public static String getVipLevel() {
		return read(GameRoleInfo::getVipLevel);
	}
	
	public static String getGameBalance() {
		return read(GameRoleInfo::getGameBalance);
	}
	
	public static String getPartyName() {
		return read(GameRoleInfo::getPartyName);
	}
	
	private static String read(Function<GameRoleInfo, String> getter) {
		// A missing role and a null field value both come out as "".
		String value = roleInfo == null ? null : getter.apply(roleInfo);
		return value == null ? "" : value;
	}
}
