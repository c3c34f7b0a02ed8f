/*
 * Delivery-address record that can be passed between Android components as a Parcelable. The
 * private constructor reads fields in exactly the order writeToParcel writes them: seven strings,
 * then create_time, then isDefault. A new field must go at the same position in both methods, or
 * every later value shifts into the wrong field.
 */
package cn.ralmenex.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Address implements Parcelable {
	/**
	 * The isDefault value this constant names; new instances start with isDefault at 0.
	 */
	public final static int DEFAULT_ADDRESS = 1;

	public String address_id;
	public String user_id;
	public String receiver_name;
	public String receiver_telephone = "";
	public String receiver_fixed_phone = "";
	public String receiver_area;
	public String receiver_address;
	public long create_time;
	public int isDefault = 0;

	public Address() {
	}

	private Address(Parcel in) {
		address_id = in.readString();
		user_id = in.readString();
		receiver_name = in.readString();
		receiver_telephone = in.readString();
		receiver_fixed_phone = in.readString();
		receiver_area = in.readString();
		receiver_address = in.readString();
		create_time = in.readLong();
		isDefault = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(address_id);
		out.writeString(user_id);
		out.writeString(receiver_name);
		out.writeString(receiver_telephone);
		out.writeString(receiver_fixed_phone);
		out.writeString(receiver_area);
		out.writeString(receiver_address);
		out.writeLong(create_time);
		out.writeInt(isDefault);
	}

	/**
	 * Used by Android to rebuild instances from a Parcel and to size typed arrays.
	 */
	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

}
