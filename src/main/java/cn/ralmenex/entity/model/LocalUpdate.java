/*
 * Named timestamp record. DatabaseManager.insertOrUpdateLocal reads it only through getUpdate_name
 * and getUpdate_time and never writes back id.
 */
package cn.ralmenex.entity.model;

public class LocalUpdate {
	public int id;
	public String update_name;
	public long update_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUpdate_name() {
		return update_name;
	}

	public void setUpdate_name(String update_name) {
		this.update_name = update_name;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}
	
	public LocalUpdate() {
		super();
	}

}
