package com.quicksdk.apiadapter.dayouximengzhu;

/**
 * Holds what the host's login check said about the user's real-name state: whether the user is
 * an adult and the age.
 */
public class ExtendAdapter {
	private boolean adultChannel = false;
	/**
	 * Stays 0 until set, so an unset age can't be told apart from a reported age of 0.
	 */
	private int ageChannel = 0;
	
	public void setAdultChannel(boolean adult) {
		this.adultChannel = adult;
	}
	
	public void setAgeChannel(int age) {
		this.ageChannel = age;
	}
	
	public boolean isAdultChannel() {
		return adultChannel;
	}
	
	public int getAgeChannel() {
		return ageChannel;
	}
	
	/**
	 * The holder class creates the instance on the first getInstance(), and JVM class loading
	 * makes that thread-safe.
	 */
	private static class AdapterHolder{
		private static ExtendAdapter adapter = new ExtendAdapter();
	}
	
	public static ExtendAdapter getInstance(){
		return AdapterHolder.adapter;
	}
}
