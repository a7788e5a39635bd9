package com.solvolia.twooranges.expert.bean;

/**
 * 城市类
 * */
public class City {
	public String name;//	城市名称

	/**
	 * The name is stored as given, null included; toString then returns null.
	 */
	public City(String name) {
		this.name = name;
	}

	/**
	 * The wheel shows each item's toString, so this returns the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
