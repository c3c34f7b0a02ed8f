/*
 * Plain record of an area id, its name and a creation time.
 */
package cn.ralmenex.entity.model;

public class AddressArea {
	public String address_area_id;
	public String address_area;
	public long create_time;
}
