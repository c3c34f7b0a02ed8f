/*
 * Order record with status codes and comment flags. The STATE_ constants number the order
 * lifecycle from 0 to 4. COMMENTED and NOT_COMMENTED are 1 and 0 but, unlike the STATE_ values,
 * are not final.
 */
package cn.ralmenex.entity.model;

public class Order 
{
	public final static int STATE_MAKE_ORDER = 0;
	public final static int STATE_SHIP = 1;
	public final static int STATE_RECEIVED = 2;
	public final static int STATE_DONE = 3;
	public final static int STATE_CANCLE = 4;
	
	public static int COMMENTED = 1;
	public static int NOT_COMMENTED = 0;
	
	public String order_id;
	public String order_number;
	public long place_time;
	public long deliver_time;
	public long sign_time;
	public long complete_time;
	public String user_id;
	public String user_name;
	public int deliver_type;
	public String address_id = null;
	public double total_price;
	public double ship_price;
	public int order_status;
	public int flag;
	public String invoice_title;
	public String locale;
	public long create_time;
	public long update_time;
	public long cancel_time;
	public String id;
	/**
	 * mAddress and address_id start null, so code reading them must handle an order without a
	 * loaded address.
	 */
	public Address mAddress = null;
	public int has_commented;
	public String order_remark;
}
