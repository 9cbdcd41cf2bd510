/*
 * Nests a province list in public fields, each province holding its own city list, with no methods
 * at all.
 */
package com.lanritor.bean;

import java.io.Serializable;
import java.util.List;

public class LocationBean {


	/**
	 * 省
	 */
	public class LocationProvince{
		
		public String id;
		public String name;
		public List<LocationCity> cities;
	}
	public class LocationCity implements Serializable{
		public String id;
		public String name;

	}
	public List<LocationProvince> provinces;
}
