/*
 * Parcelable holder for an event's id, name and image. The private constructor reads the strings
 * in the order writeToParcel writes them, so a new field belongs at the same place in both.
 */
package cn.ralmenex.entity.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {
	public String event_id;
	public String event_name;
	public String event_img;

	public Event() {
	}

	private Event(Parcel in) {
		event_id = in.readString();
		event_name = in.readString();
		event_img = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(event_id);
		out.writeString(event_name);
		out.writeString(event_img);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

}
