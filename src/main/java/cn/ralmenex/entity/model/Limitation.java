/*
 * Plain record with every field held as a String, times and num included.
 */
package cn.ralmenex.entity.model;

public class Limitation {

	public String product_id;
	public String beg_time;
	public String end_time;
	public String num;
	public String create_time;
	
	public Limitation(){
		
	}
}
