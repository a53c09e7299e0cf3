/*
 * Turns each GalleryPojo in the supplied list into a row of the programlist layout, loading its
 * image with Glide and filling text views from its getters. The list passed in is kept and read by
 * position, so items a caller appends to it appear once notifyDataSetChanged is called.
 */
package app.rup.vtp.com.bhaskarworld.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.rup.vtp.com.bhaskarworld.R;
import app.rup.vtp.com.bhaskarworld.entities.GalleryPojo;

import com.bumptech.glide.Glide;

import java.util.LinkedList;
import java.util.List;

public class GalleryAdaptor extends ArrayAdapter<GalleryPojo> {

	List<GalleryPojo> list1;
	ProgressDialog PD;
	Context context;
	String image_url="";
	int layoutResourceId;


	public GalleryAdaptor(Context context, int layoutResourceId,
			LinkedList<GalleryPojo> objects) {
		super(context, layoutResourceId, objects);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.list1 = objects;
	}

	// This function is called to show each view items
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call; convertView is not read.
		View row = ((Activity)context).getLayoutInflater().inflate(R.layout.programlist,parent, false);

		TextView tv1 = row.findViewById(R.id.textView1);
		TextView tvgalery = row.findViewById(R.id.tvgallary);
		TextView tvcontent = row.findViewById(R.id.text);
		// The image path, id, gallery and link are written into row views as well, so a click
		// handler can read them back from the row; DistrictFragment reads txtImagePath and tvlink
		// this way.
		TextView tvimage = row.findViewById(R.id.txtImagePath);
		TextView tvid = row.findViewById(R.id.tvId);
		ImageView iv1 = row.findViewById(R.id.imageView1);
		TextView tvlink = row.findViewById(R.id.tvlink);
		
		GalleryPojo current=list1.get(position);
		tvimage.setText(current.getGimage());

		// Shows the logo drawable until the image at getGimage has loaded.
		Glide.with(context).load(current.getGimage()).placeholder(R.drawable.logo).into(iv1);

		tv1.setText(current.getGtitle());
		tvid.setText(current.getGid());
		tvgalery.setText(current.getGgallery());
		tvlink.setText(current.getGuide());

		
	
		// The item text is parsed as HTML and shown as styled text.
		tvcontent.setText(Html.fromHtml(current.getGtext()));

		return row;
	}

}
