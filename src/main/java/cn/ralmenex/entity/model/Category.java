/*
 * Category record with fixed ids for the root, apple and luxury types. Instances start at level 3
 * with both selection flags off.
 */
package cn.ralmenex.entity.model;

public class Category 
{
	public static final String ROOT_TYPE_ID = "0";
	public static final String APPLE_TYPE_ID = "3";
	public static final String LUXURY_TYPE_ID = "4";
	
	public String type_id;
	public String type_name;
	public int parent_type_id;
	public boolean isSelectAllItem = false;
	public boolean isSelected = false;
	public int level = 3;
}
