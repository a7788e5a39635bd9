package com.solvolia.twooranges.expert.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份类，含其下的城市
 * */
public class Province {
	public String name;//	省份名称
	/**
	 * Never null and starts empty. setCity only appends, so duplicates are kept in order.
	 */
	public List<City> cities = new ArrayList<City>();//	城市列表

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Appends the city to this province's list.
	 */
	public void setCity(City city) {
		cities.add(city);
	}

	/**
	 * The wheel shows each item's toString, so this returns the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
