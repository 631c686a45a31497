/*
 * Holds the fields describing one photo or video item and carries them across a Parcel.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, which
 * is not their declaration order. A new field has to be added to both at the same position.
 */
package com.valbelia.watermark;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaData implements Parcelable {
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_PHOTO = 2;

	public int type;
	public Uri uri;
	public long id;
	public long gid;
	public String gname;
	public String name;
	public String filename;
	public String mime;
	public long duration; //For video only
	public long ts;
	public int width;
	public int height;
	public double lat;
	public double lng;

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeParcelable(uri, flags);
		out.writeLong(id);
		out.writeLong(gid);
		out.writeLong(duration);
		out.writeLong(ts);
		out.writeInt(width);
		out.writeInt(height);
		out.writeDouble(lat);
		out.writeDouble(lng);
		out.writeString(mime);
		out.writeString(name);
		out.writeString(gname);
		out.writeString(filename);
	}

	/**
	 * Parcelable reads MediaData back through this static CREATOR, which delegates to the private
	 * constructor.
	 */
	public static final Parcelable.Creator<MediaData> CREATOR = new Parcelable.Creator<MediaData>() {
		@Override
		public MediaData createFromParcel(Parcel in) {
			return new MediaData(in);
		}

		@Override
		public MediaData[] newArray(int size) {
			return new MediaData[size];
		}
	};

	public MediaData(){
	}

	private MediaData(Parcel in){
		type = in.readInt();
		// The Uri class loader is supplied so the nested Parcelable can be rebuilt.
		uri = in.readParcelable(Uri.class.getClassLoader());
		id = in.readLong();
		gid = in.readLong();
		duration = in.readLong();
		ts = in.readLong();
		width = in.readInt();
		height = in.readInt();
		lat = in.readDouble();
		lng = in.readDouble();
		mime = in.readString();
		name = in.readString();
		gname = in.readString();
		filename = in.readString();
	}

}
