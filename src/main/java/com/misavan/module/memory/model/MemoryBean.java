/*
 * Holds one app's entry (package name, label, size in bytes, icon and checked flag) and can be
 * sent through a Parcel. writeToParcel writes the package, name, size, checked flag and then the
 * icon bitmap, and the Parcel constructor reads them back in that same order, so the two must
 * change together. id and context are not written to the Parcel. Writing requires icon to be a
 * BitmapDrawable because of the cast.
 */
package com.misavan.module.memory.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

public class MemoryBean implements Parcelable {

	public Long id;
	public String packageName;
	public String name;
	public long size;
	public Drawable icon;
	/**
	 * Set only by the five-argument constructor; null after unparceling or the no-argument
	 * constructor.
	 */
	public Context context;
	public boolean isChecked;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	protected MemoryBean(Parcel in) {
		packageName = in.readString();
		name = in.readString();
		size = in.readLong();
		// Parcel.readBoolean and writeBoolean exist only from API 29.
		isChecked = in.readBoolean();
		Bitmap bitmap = in.readParcelable(getClass().getClassLoader());
		// The icon is rebuilt from the parceled bitmap with the constructor that takes no
		// Resources.
		icon = new BitmapDrawable(bitmap);
	}

	public static final Creator<MemoryBean> CREATOR = new Creator<MemoryBean>() {
		@Override
		public MemoryBean createFromParcel(Parcel in) {
			return new MemoryBean(in);
		}

		@Override
		public MemoryBean[] newArray(int size) {
			return new MemoryBean[size];
		}
	};

	public MemoryBean() {
	}

	public MemoryBean(Context context, String packageName, String bytes, Drawable icons, String name) {
		this.context = context;
		this.packageName = packageName;
		// bytes is parsed as a decimal count; "2048" gives size 2048, and a non-numeric or null
		// string throws NumberFormatException.
		size = Long.parseLong(bytes);
		icon = icons;
		Log.d("iconAppd", String.valueOf(icon));
		this.name = name;
	}

	/**
	 * Decodes Base64 text into a bitmap wrapped with the given context's resources; any exception
	 * along the way is caught and null is returned.
	 */
	public Drawable getDrawable(Context context, String bytes) {
		Drawable drawable = null;
		try {
			byte[] in = Base64.decode(bytes, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(in, 0, in.length);
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			String error = e.getMessage();
		}
		return drawable;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String appName) {
		this.name = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(name);
		dest.writeLong(size);
		dest.writeBoolean(isChecked);
		// Throws ClassCastException unless icon is a BitmapDrawable.
		dest.writeParcelable(((BitmapDrawable) icon).getBitmap(), flags);
	}
}
